<#-- The page frame: the CSRF token of common.js's posts, the signed-in user's menu, the current menu's name and the user's links. -->
<#macro page title="">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<meta name="_csrf" content="${Request._csrf.token}">
<title>APNs<#if sysRequestMenu??> - ${sysRequestMenu.enName}</#if></title>
<script src="/js/common.js"></script>
</head>
<body>
<#if sysUser??>
<p>
<#list sysUser.sysMenus as menu><#if menu.level == 0 && sysUser.isShowMenu(menu.id)><a href="${menu.uri}">${menu.enName}</a> | </#if></#list>
${sysUser.username}: <a href="/password">Password</a> | <a href="/help">Help</a> | <form method="post" action="/logout" style="display: inline"><input type="hidden" name="_csrf" value="${Request._csrf.token}"><button type="submit">Sign out</button></form>
</p>
<h2>${(sysRequestMenu.enName)!}<#if title?has_content> - ${title}</#if></h2>
</#if>
<#nested>
</body>
</html>
</#macro>

<#-- Links to the pages before and after this one of a list page (newest first). -->
<#macro pager page uri>
<p><#if page.hasPrevious()><a href="${uri}?pageNumber=${(page.number - 1)?c}">Newer</a></#if>
Page ${page.number + 1} of ${page.totalPages}
<#if page.hasNext()><a href="${uri}?pageNumber=${(page.number + 1)?c}">Older</a></#if></p>
</#macro>
