/*
 * Builds APNs payloads for ringing calls, silent data pushes and caller-supplied JSON, and hands
 * each one to a shared thread pool as ApnsRunnable tasks. Every send method submits the same
 * payload twice, once with the sandbox flag and once with the production flag, so a token is tried
 * against both gateways without knowing which one it belongs to. Nothing waits for a result, and
 * outcomes appear only in the tasks' console output.
 */
package com.selvenex.apns.apns.utils;

import com.selvenex.apns.apns.data.Payload;
import com.selvenex.apns.apns.data.PayloadBuilder;

import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

public class ApnsUtil {
    private static Log log = LogFactory.getLog(ApnsUtil.class.getName());
    /**
     * Keeps 50 core threads, queues up to 50 tasks, and grows toward 100 threads only once the
     * queue is full. Beyond that, the default abort policy rejects new tasks. Because each send
     * queues two tasks, about 75 sends can be pending before execute throws.
     */
    private static ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(50, 100, 500, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(50));


    /**
     * Returns true as soon as one character falls in the pattern's range, and recompiles the
     * pattern on each call. A null str throws from matcher.
     */
    public static boolean isContainChinese(String str) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    public static void sendRingPush(String token,String from,String fromName,String to)
    {
        // A null or empty token is skipped silently, and no task is submitted.
        if(token==null||token.length()==0)
        {
            return;
        }
        String path = "webcall_push.p12";
        String password = "<cert-password>";
        String content = "";
        // Picks the alert wording by whether the caller name holds such a character. A null
        // fromName throws here.
        if(isContainChinese(fromName))
        {
            content = String.format("%s %s 来电 ...",fromName,from);
        }
        else
        {
            content = String.format("%s %s Call in ...",fromName,from);
        }
        // The custom type field is fixed to ring here, while sendSilentPush takes it from its
        // caller.
        String payload = Payload.newPayload().alertBody(content).badge(0).
                contentAvailable(1).sound("ring.mp3").
                addField("type","ring").
                addField("from",from).
                addField("to",to).build();
        sendPushMessage(path,password,false,token,payload,"alert");
        sendPushMessage(path,password,true,token,payload,"alert");
    }

    public static void sendSilentPush(String token,String type,String from,String to)
    {
        if(token==null||token.length()==0)
        {
            return;
        }
        String path = "webcall_push.p12";
        String password = "<cert-password>";
        // Carries only content-available and the custom fields, with no alert, to match the
        // background push type used below.
        String payload = Payload.newPayload().contentAvailable(1).
                addField("type",type).
                addField("from",from).
                addField("to",to).build();
        sendPushMessage(path,password,false,token,payload,"background");
        sendPushMessage(path,password,true,token,payload,"background");
    }

    public static void sendPush(String path,String password,String token,String apnsJson)
    {
        if(token==null||token.length()==0)
        {
            return;
        }
        JSONObject jsonObject = null;
        try
        {
            // The keys badge, contentAvailable, type, alertBody, sound and fileds are required,
            // and a missing one throws a JSONException. Only alertTitle is optional, and it
            // defaults to the empty string.
            jsonObject = new JSONObject(apnsJson);
            int badge = jsonObject.getInt("badge");
            int contentAvailable = jsonObject.getInt("contentAvailable");
            String title = "";
            String type = jsonObject.getString("type");
            String alertBody = jsonObject.getString("alertBody");
            String sound = jsonObject.getString("sound");
            if(jsonObject.has("alertTitle"))
            {
                title = jsonObject.getString("alertTitle");
            }
            JSONObject filedsObject = jsonObject.getJSONObject("fileds");
            PayloadBuilder payloadBuild = Payload.newPayload().alertBody(alertBody).alertTitle(title).badge(badge).
                                                        contentAvailable(contentAvailable).sound(sound);

            // Copies each entry of the fileds object as a custom payload field with its JSON value
            // unchanged. For example, {"room":5} adds a field room with value 5.
            Iterator<String> keys = filedsObject.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                payloadBuild.addField(key,filedsObject.get(key));
            }
            String payload = payloadBuild.build();
            sendPushMessage(path,password,false,token,payload,type);
            sendPushMessage(path,password,true,token,payload,type);
        }
        catch (Exception e)
        {
            // A malformed body or a full pool reaches the caller
            throw e;
        }

    }



    /**
     * Returns as soon as the task is queued. A RejectedExecutionException propagates to the caller
     * when both the pool and the queue are full.
     */
    public static void sendPushMessage(String pushCertFile,String pushCertPassword,boolean bProduct,String token,
                                String payLoad,String pushType)
    {
        threadPoolExecutor.execute(new ApnsRunnable(pushCertFile,pushCertPassword,bProduct,token,payLoad,pushType));
    }
}
