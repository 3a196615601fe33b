package com.selvenex.apns.model.service;

import com.selvenex.apns.model.domain.Apns;
import com.selvenex.apns.model.repository.ApnsRepository;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * apns service
 *
 **/
@Service
public class ApnsService {

    @Autowired
    ApnsRepository apnsRepository;

    /**
     * 根据apns id 查询apns pojo
     *
     * @param id apns id
     * @return 未找到时返回 null
     */
    public Apns findOne(Long id) {
        // Spring Data rejects a null id with IllegalArgumentException.
        Optional<Apns> apnsOptional = apnsRepository.findById(id);
        return apnsOptional.orElse(null);
    }

    /**
     * 根据ApnsId删除apns
     *
     * @param id apns id
     */
    public void deleteById(Long id) {
        // A null id is rejected with IllegalArgumentException.
        apnsRepository.deleteById(id);
    }


    /**
     * 根据应用id查询apns
     *
     * @param appId 应用id
     */
    public Apns findByAppId(String appId) {
        return apnsRepository.findByAppId(appId);
    }

    /**
     * 根据文件路径查询apns
     *
     * @param pushFile 文件路径
     */
    public Apns findByPushFile(String pushFile) {
        return apnsRepository.findByPushFile(pushFile);
    }


    /**
     * 分页查询 apns
     *
     * @param pageNumber apns 所在分页数
     */
    public Page<Apns> findApnsByPage(int pageNumber) {
        // Page index is zero-based with 10 rows per page, highest id first. For example,
        // pageNumber 2 gives the 21st to 30th newest rows. A negative index throws
        // IllegalArgumentException.
        Pageable pageable = PageRequest.of(pageNumber, 10, Sort.Direction.DESC, "id");
        return apnsRepository.findAll(pageable);
    }


    /**
     * 保存apns
     *
     * @param apns apns实体
     */
    public void save(Apns apns) {
        apnsRepository.save(apns);
    }


    // 加载所有apns
    public List<Apns> loadAllApns(){
        // Reads every row in one query, with no paging or ordering.
        return apnsRepository.findAll();
    }

}
