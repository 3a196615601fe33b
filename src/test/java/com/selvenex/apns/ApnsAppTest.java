/*
 * Tests the certificate flow of the console: upload to a temp folder, save under an appid, list
 * and delete. Each test starts with the upload folders removed and ann signed in with role 1. The
 * base class's table cleanup runs first because JUnit runs superclass @BeforeEach methods before
 * the subclass's. Files are checked straight on disk under ../test-upload, and the stored password
 * is checked by decoding it with DESUtil.
 */
package com.selvenex.apns;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.selvenex.apns.common.DESUtil;
import com.selvenex.apns.model.domain.Apns;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.data.domain.Page;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPart;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.util.FileSystemUtils;

/**
 * The apps' certificates: upload, save, list and delete.
 */
class ApnsAppTest extends ApplicationTest {

    /**
     * Any non-empty bytes will do; the content is only compared back.
     */
    private static final byte[] CERT = {1, 2, 3};

    private MockHttpSession admin;

    /**
     * Removes what earlier tests wrote, so existence checks and "already exist" refusals depend
     * only on this test.
     */
    @BeforeEach
    void signInAndEmptyUploadFolders() throws Exception {
        FileSystemUtils.deleteRecursively(Path.of("../test-upload"));
        admin = signInNewAccount("ann", 1);
    }

    @Test
    void uploadRefusesAPlainRequestAndAnEmptyFileAndWritesTheFileToTemp() throws Exception {
        // A request that is not multipart is answered with code 500.
        mvc.perform(post("/upload/batchfile")).andExpect(jsonPath("$.code").value(500));
        // An empty file is refused with code 211.
        upload("app.p12", new byte[0]).andExpect(jsonPath("$.code").value(211));
        // The directory part of the name is dropped, so the answer and the stored file are just
        // app.p12 in the temp folder.
        upload("../elsewhere/app.p12", CERT).andExpect(jsonPath("$.data[0]").value("app.p12"));
        assertArrayEquals(CERT, Files.readAllBytes(Path.of("../test-upload/temp/app.p12")));
    }

    @Test
    void saveStoresThePasswordEncodedAndMovesTheCertUnderTheAppid() throws Exception {
        // No file is in temp yet, so the save fails to move one.
        save("com.example.app", "app.p12").andExpect(refused("Cert file save fail!"));
        upload("app.p12", CERT);
        // An appid with a path part is refused before any file is moved.
        save("../app", "app.p12").andExpect(refused("Invalid appid or cert file name!"));
        save("com.example.app", "app.p12").andExpect(succeeded());
        // The save moves the file rather than copying it, so temp is emptied.
        assertFalse(Files.exists(Path.of("../test-upload/temp/app.p12")));
        assertArrayEquals(CERT, Files.readAllBytes(Path.of("../test-upload/cert/com.example.app/app.p12")));
        // The password column holds the cipher text, not "certpw".
        String stored = jdbc.queryForObject("select password from apns where app_id = ?", String.class, "com.example.app");
        // Decoding the stored hex with the same key string returns the password that was posted.
        assertEquals("certpw", DESUtil.decode(stored, "DES_KEY_PLACEHOLDER", false));

        // The appid is now taken, even with another file name.
        save("com.example.app", "other.p12").andExpect(refused("This appid is exist!"));
        // The file name app.p12 is now taken under com.example.app, so another appid cannot reuse
        // it.
        save("com.example.other", "app.p12").andExpect(refused("This cert file name is exist!"));
    }

    @Test
    void theListIsNewestFirstAndDeleteRemovesTheRowAndFiles() throws Exception {
        upload("first.p12", CERT);
        save("com.example.first", "first.p12").andExpect(succeeded());
        upload("second.p12", CERT);
        save("com.example.second", "second.p12").andExpect(succeeded());
        // The list is newest first: second was saved after first.
        assertEquals(List.of("com.example.second", "com.example.first"), listedApps());

        String id = String.valueOf(idOf("apns", "app_id", "com.example.first"));
        // Delete takes the row id and needs both the session and the CSRF token.
        mvc.perform(post("/apns/delete").session(admin).with(csrf()).param("id", id)).andExpect(succeeded());
        assertEquals(List.of("com.example.second"), listedApps());
        // The whole appid folder is removed, not just the file, while the other app's file stays.
        assertFalse(Files.exists(Path.of("../test-upload/cert/com.example.first")));
        assertTrue(Files.exists(Path.of("../test-upload/cert/com.example.second/second.p12")));
    }

    /**
     * A multipart request that the dispatcher parses, as it does a real one.
     */
    private ResultActions upload(String fileName, byte[] content) throws Exception {
        // The upload is sent without a session or CSRF token.
        return mvc.perform(post("/upload/batchfile").contentType(MediaType.MULTIPART_FORM_DATA).with(request -> {
            // The part must be named "file" for the endpoint to read it.
            request.addPart(new MockPart("file", fileName, content));
            return request;
        }));
    }

    /**
     * Always posts password certpw and username ann; only the appid and file name vary.
     */
    private ResultActions save(String appid, String pushFile) throws Exception {
        return mvc.perform(post("/apns/save").session(admin).with(csrf()).param("appid", appid).param("pushFile", pushFile)
                .param("password", "certpw").param("username", "ann"));
    }

    @SuppressWarnings("unchecked")
    private List<String> listedApps() throws Exception {
        // Same model key "page" as the account list, here holding Apns rows.
        Page<Apns> page = (Page<Apns>) mvc.perform(get("/apns/list").session(admin))
                .andReturn().getModelAndView().getModel().get("page");
        return page.getContent().stream().map(Apns::getAppId).collect(Collectors.toList());
    }
}
