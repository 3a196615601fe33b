/*
 * Accepts a multipart upload of one or more files under the form field file and writes each one to
 * a temp directory chosen by operating system. On success it returns the stored file names. Files
 * are handled in order, and the first empty or failing file ends the request with an error,
 * leaving files already written in place.
 */
package com.selvenex.apns.controller.manage;

import com.selvenex.apns.common.FileUtil;
import com.selvenex.apns.common.PlatformUtils;
import com.selvenex.apns.controller.api.CommonResult;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Controller
@RequestMapping("/upload")
public class UploadFileController{

	private final static Logger log = LoggerFactory.getLogger(UploadFileController.class);

	/**
	 * Target directory used when the OS name is windows.
	 */
	@Value("${file.save-path.temp}")
	private String tempUploadPath;

	/**
	 * Target directory used on every other OS.
	 */
	@Value("${file.save-path.linux_temp}")
	private String linuxTempUploadPath;

    @PostMapping("batchfile")
    @ResponseBody
    public CommonResult handleFileUpload(HttpServletRequest request) {
		log.info("handleFileUpload");
		//判断request是否是MultipartHttpServletRequest类型
		if (!(request instanceof MultipartHttpServletRequest)){
			String errorMsg = "Commit type error ENCTYPE='multipart/form-data' ";
			return CommonResult.error(500,errorMsg);
		}
		//转化类型
		MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
		//获取文件列表
		List<MultipartFile> files = multipartRequest.getFiles("file");//files与formData中指定属性名字一致
		MultipartFile file = null;
		List<String> fileList = new ArrayList<>(files.size());
		for (int i = 0; i < files.size(); ++i) {
			file = files.get(i);
			//检查文件是否为空
			if (file.isEmpty()) {
				String msg = "Can't upload " + (i+1)  +" file caused by file is null .";
				log.info(msg);
				return CommonResult.error(211,msg);
			}
			//将文件写入指定目录（具体细节根据项目实际情况）
			try {
				String fileName = file.getOriginalFilename();
				// keep only the last path segment so the file stays in the upload directory
				if (fileName != null) {
					// Example: C:\docs\a.txt has its last backslash at index 7, so max(-1, 7) + 1
					// = 8 gives a.txt; a name with no separator gives index 0 and is kept whole.
					fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
				}
				// The name is recorded before writing, but a write failure returns an error, so
				// the list is then never returned.
				fileList.add(fileName);
				//判断系统
				byte[] bytes = file.getBytes();
				// The OS name must equal windows, ignoring case, for tempUploadPath; any other
				// value selects linuxTempUploadPath.
				if(PlatformUtils.getOSName().equalsIgnoreCase("windows")){
					FileUtil.uploadFile(bytes,tempUploadPath,fileName);
				}else {
					FileUtil.uploadFile(bytes,linuxTempUploadPath,fileName);
				}
			} catch (Exception e) {
				String msg ="Upload file " +(i+1) +" error:" + e.getMessage();
				log.info(msg);
				return CommonResult.error(211,msg);
			}
		}
		// Returns the sanitized names in upload order.
		return CommonResult.successData(fileList);
    }
}
