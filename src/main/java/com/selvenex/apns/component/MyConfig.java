/*
 * Registers ManagePageInterceptor for every request path except the weixin, js, images and upload
 * trees.
 */
package com.selvenex.apns.component;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * <h1>拦截器相关配置</h1>
 */
@Configuration
class MyConfig implements WebMvcConfigurer {

    @Autowired
    ManagePageInterceptor managePageInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        InterceptorRegistration interceptor = registry.addInterceptor(managePageInterceptor);
        interceptor.excludePathPatterns("/weixin/**");
        interceptor.excludePathPatterns("/js/**");
        interceptor.excludePathPatterns("/images/**");
        interceptor.excludePathPatterns("/upload/**");
        interceptor.addPathPatterns("/**");
    }

}
