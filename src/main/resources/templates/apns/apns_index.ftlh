<#import "/common/layout.ftlh" as layout>
<@layout.page>
<p><a href="/apns/edit">Add an app</a></p>
<table border="1">
<tr><th>App id</th><th>Cert file</th><th>Username</th><th>Added</th><th></th></tr>
<#list page.content as apns>
<tr><td>${apns.appId}</td><td>${apns.pushFile}</td><td>${apns.username!}</td><td>${apns.addTime?datetime?string('yyyy-MM-dd HH:mm')}</td>
<td><button onclick="send('/apns/delete', {id: '${apns.id?c}'})">Delete</button></td></tr>
</#list>
</table>
<@layout.pager page "/apns/list"/>
</@layout.page>
