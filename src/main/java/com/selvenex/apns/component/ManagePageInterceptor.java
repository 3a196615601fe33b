/*
 * Remembers, per session and per controller class, the URI of the last page served by a
 * @BackSupport method on a SysBaseController bean. It then hands that URI to the same controller's
 * views as indexPageUri. preHandle records the URI before the handler runs and postHandle reads it
 * back into the model afterwards, so a list page sees its own URI and the controller's other pages
 * see the last one recorded.
 */
package com.selvenex.apns.component;

import com.selvenex.apns.common.HttpRequestUtil;
import com.selvenex.apns.controller.manage.SysBaseController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * <h1>系统后台Controller拦截器</h1> 用于设置控制器页面的返回首页路径
 */
@Component
public class ManagePageInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        HandlerMethod handlerMethod = convertToManageHandleMethod(handler);
        //设置首页路径(以便页面点击返回首页)
        if (handlerMethod != null &&
                handlerMethod.getMethod().isAnnotationPresent(BackSupport.class)) {
            String currentUrl = HttpRequestUtil.getCurrentRequestUri(request);
            // The key is shared by every method of the controller class, so a later @BackSupport
            // page of the same controller overwrites the earlier URI.
            request.getSession().setAttribute(getPageSessionTag(handlerMethod), currentUrl);
        }
        // Never blocks a request; this interceptor only records state.
        return true;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
        // Handlers that write the response body directly return no ModelAndView, so nothing is
        // added. Before any @BackSupport page of the controller has been visited in the session,
        // indexPageUri is null.
        if (modelAndView != null) {
            HandlerMethod handlerMethod = convertToManageHandleMethod(handler);
            if (handlerMethod != null) {
                String indexPageUrl = (String) request.getSession().getAttribute(getPageSessionTag(handlerMethod));
                modelAndView.getModel().put("indexPageUri", indexPageUrl);
            }
        }
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {

    }

    private String getPageSessionTag(HandlerMethod handlerMethod) {
        return handlerMethod.getBeanType().getCanonicalName() + ".page";
    }

    /**
     * Returns null for handlers that are not controller methods, such as static resources, and for
     * beans outside the SysBaseController hierarchy, which limits both callbacks to back-office
     * controllers.
     */
    private HandlerMethod convertToManageHandleMethod(Object handler) {
        if (!(handler instanceof HandlerMethod)) {
            return null;
        }
        HandlerMethod handlerMethod = (HandlerMethod) handler;
        if (!(handlerMethod.getBean() instanceof SysBaseController)) {
            return null;
        }
        return handlerMethod;
    }

}
