INSERT IGNORE INTO sys_role (id, name, rights) VALUES (1, 'admin', 'ALL_MENU');
INSERT IGNORE INTO sys_menu (id, en_name, uri, authority, level) VALUES
    (1, 'Home', '/', NULL, 0),
    (2, 'APNs', '/apns/list', 'apnsManage', 0),
    (3, 'Accounts', '/admin/list', 'userManage', 0),
    (4, 'Roles', '/role', 'roleManage', 0);
