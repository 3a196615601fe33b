/*
 * Base class for the manage controllers. It gives them the current servlet request and response,
 * the logged-in admin, and a helper that writes an ActionLog row for that admin. The request
 * helpers read state that RequestContextHolder binds to the handling thread, so they work only
 * while a request is being served.
 */
package com.selvenex.apns.controller.manage;

import com.selvenex.apns.common.CommonUtil;
import com.selvenex.apns.model.domain.ActionLog;
import com.selvenex.apns.model.service.ActionLogService;
import com.selvenex.apns.security.ManageLoginUser;
import com.selvenex.apns.security.ManageSecurity;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SysBaseController {

	@Autowired
	private ActionLogService actionLogService;


	/**
	 * 获取HttpServletRequest对象
	 */
	protected HttpServletRequest getRequest() {
		// The cast assumes a servlet request; outside request handling the thread has no
		// attributes bound.
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		return ((ServletRequestAttributes) attributes).getRequest();
	}

	/**
	 * 获取HttpServletResponse对象
	 */
	protected HttpServletResponse getResponse() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		return ((ServletRequestAttributes) attributes).getResponse();
	}

	/**
	 * 获取当前管理员
	 */
	public ManageLoginUser getCurrentSysLoginUser() {
		return ManageSecurity.getCurrentSysLoginUser();
	}

	/**
	 * Records who acted and from where: the current admin's username and role name, the client IP
	 * taken from the current request, and the remark; it needs a logged-in user with a role.
	 */
	protected void saveActionLog(String remark) {
		ManageLoginUser sysLoginUser = this.getCurrentSysLoginUser();
		ActionLog actionLog = new ActionLog();
		actionLog.setUserName(sysLoginUser.getUsername());
		actionLog.setRoleName(sysLoginUser.getSysRole().getName());
		actionLog.setOperationIp(CommonUtil.getClientIp(this.getRequest()));
		actionLog.setRemark(remark);
		actionLogService.save(actionLog);
	}

}
