<#import "/common/layout.ftlh" as layout>
<@layout.page>
<p>Welcome, ${sysUser.username}. Keep the apps' push certificates under APNs; the Help page tells how to send a push.</p>
</@layout.page>
