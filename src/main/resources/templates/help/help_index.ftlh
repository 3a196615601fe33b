<#import "/common/layout.ftlh" as layout>
<@layout.page title="Help">
<h3>Sending a push: POST /apns_api/send</h3>
<p>The body is a JSON object; the push goes to both the sandbox and the production gateway.</p>
<ul>
<li><b>appid</b>: the app's id as saved under APNs.</li>
<li><b>pushToken</b>: the device token.</li>
<li><b>checksum</b>: DES of appid followed by pushToken, with the app's certificate password as key, in hex (either case).
DES is ECB with PKCS5 padding over the UTF-8 text; the key is the password's UTF-8 bytes, cut or padded with zero bytes to 8.</li>
<li><b>type</b>: the apns-push-type, such as alert or background.</li>
<li><b>alertBody</b>, <b>alertTitle</b> (optional), <b>sound</b>, <b>badge</b> (number), <b>contentAvailable</b> (number).</li>
<li><b>fileds</b>: an object whose fields are added to the payload beside aps.</li>
</ul>
<pre>{"appid": "com.example.app", "pushToken": "&lt;device token&gt;", "checksum": "&lt;hex&gt;",
 "type": "alert", "alertTitle": "Hello", "alertBody": "A message", "sound": "default",
 "badge": 1, "contentAvailable": 0, "fileds": {"orderId": 42}}</pre>
<p>The answer is {"code": 0, "msg": "success"}, or code -1 with the reason: an unknown appid or a checksum that does not match.</p>
</@layout.page>
