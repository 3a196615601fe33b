/*
 * Sends one push notification on a pool thread. It builds an HTTP/2 client from a certificate file
 * in production or sandbox mode, waits for the gateway's answer and prints whether the
 * notification was accepted. Every failure, including a certificate file that cannot be opened, is
 * caught and printed rather than thrown, so the thread that submitted the task never learns the
 * outcome.
 */
package com.selvenex.apns.apns.utils;

import com.selvenex.apns.apns.client.ApnsHttp2;
import com.selvenex.apns.apns.data.ApnsPushNotification;
import com.selvenex.apns.apns.data.ApnsPushNotificationResponse;

import java.io.FileInputStream;

public class ApnsRunnable implements Runnable{
    String pushCertFile;
    String pushCertPassword;
    boolean bProduct;
    String payLoad;
    String token;
    String pushType;
    public ApnsRunnable(String pushCertFile,String pushCertPassword,boolean bProduct,String token,
                        String payLoad,String pushType)
    {
        this.pushCertFile = pushCertFile;
        this.pushCertPassword = pushCertPassword;
        this.bProduct = bProduct;
        this.payLoad = payLoad;
        this.token = token;
        this.pushType = pushType;
    }
    @Override
    public void run() {
        // Declared outside the try so the finally block can disconnect any client that was built,
        // even when the push itself fails; it stays null if the certificate file cannot be opened.
        ApnsHttp2 client = null;
        try {
            if(this.bProduct)
            {
                client = new ApnsHttp2(new FileInputStream(this.pushCertFile),this.pushCertPassword).productMode();
            }
            else
            {
                client = new ApnsHttp2(new FileInputStream(this.pushCertFile),this.pushCertPassword).sandboxMode();
            }

            // Blocks this pool thread until the gateway answers; disconnect only happens after
            // that, or after a failure.
            ApnsPushNotificationResponse<ApnsPushNotification> response =  client.pushMessageAsync(this.payLoad,this.token,this.pushType).get();
            if(response.isAccepted())
            {
                System.out.println(String.format("send %s success",this.payLoad));
            }
            else
            {
                System.out.println(String.format("send %s fail",this.payLoad));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (client != null)
            {
                client.disconnect();
            }
        }
    }
}
