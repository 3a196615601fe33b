/*
 * Drives the role endpoints as one signed-in session: create a role, see a duplicate name refused,
 * update it by id, then see deletion refused while an account uses it and allowed once that
 * account is gone.
 */
package com.selvenex.apns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

class RoleTest extends ApplicationTest {

    @Test
    void rolesAreAddedUpdatedAndDeletedOnlyWhenUnused() throws Exception {
        MockHttpSession admin = signInNewAccount("ann", 1);
        mvc.perform(post("/role/edit").session(admin).with(csrf()).param("name", "apps").param("rights", "apnsManage")).andExpect(succeeded());
        // Only the name repeats, with different rights, yet the request is still refused.
        mvc.perform(post("/role/edit").session(admin).with(csrf()).param("name", "apps").param("rights", "userManage"))
                .andExpect(refused("Role name is exist!"));
        // The id is read back from the table, and sending it makes the next edit change this row
        // rather than add one.
        String id = String.valueOf(idOf("sys_role", "name", "apps"));
        mvc.perform(post("/role/edit").session(admin).with(csrf()).param("id", id).param("name", "apps2").param("rights", "apnsManage,userManage"))
                .andExpect(succeeded());
        assertEquals(List.of(Map.of("name", "apps2", "rights", "apnsManage,userManage")),
                jdbc.queryForList("select name, rights from sys_role where id = ?", id));

        addAccount("bob", "bob@example.com", Long.parseLong(id)).andExpect(succeeded());
        mvc.perform(post("/role/delete").session(admin).with(csrf()).param("id", id)).andExpect(refused("Role is using, can't delete."));
        // Removing bob directly with JDBC frees the role, so the second delete succeeds.
        jdbc.update("delete from sys_admin where username = ?", "bob");
        mvc.perform(post("/role/delete").session(admin).with(csrf()).param("id", id)).andExpect(succeeded());
        assertEquals(0, jdbc.queryForObject("select count(*) from sys_role where id = ?", Integer.class, id));
    }
}
