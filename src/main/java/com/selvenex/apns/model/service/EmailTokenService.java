package com.selvenex.apns.model.service;

import com.selvenex.apns.model.domain.EmailToken;
import com.selvenex.apns.model.repository.EmailTokenRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * email token service
 *
 **/
@Service
public class EmailTokenService {

    @Autowired
    EmailTokenRepository emailTokenRepository;

    /**
     * 根据 token查询 EmailToken
     *
     * @param token token字符
     */
    public EmailToken findByToken(String token){
        // Returns null when no row holds this token string.
        return emailTokenRepository.findByToken(token);
    }


    /**
     * 保存EmailToken
     *
     * @param emailToken token 实体
     */
    public void save(EmailToken emailToken){
        emailTokenRepository.save(emailToken);
    }


    /**
     * 删除用过的token
     *
     * @param emailToken token 实体
     */
    public void delete(EmailToken emailToken){
        emailTokenRepository.delete(emailToken);
    }


    /**
     * 删除过期的token
     *
     */
    public void deleteTokenTimeout(){
        // The cutoff uses the database's NOW(), so tokens added more than 15 minutes before by
        // that clock are removed. The deleted-row count is discarded.
        emailTokenRepository.deleteTokenTimeout();
    }
}
