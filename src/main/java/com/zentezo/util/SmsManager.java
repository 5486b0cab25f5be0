package com.zentezo.util;

import android.app.PendingIntent;
import android.os.IBinder;
import android.text.TextUtils;

public class SmsManager
{

    private static SmsManager sInstance = null;
    private Object            mSmsProxy1;
    private Object            mSmsProxy2;

    private final String      TAG          = "SmsManager";

    private SmsManager()
    {
    }

    private Object getSmsProxy(boolean isFirst)
    {
        // Looks up the per-card SMS service by name: "isms" for the first card, "isms2" for the
        // second.
        Object obj = ReflectHelper.callStaticMethod("android.os.ServiceManager", "getService", new Class[] { String.class },
                new Object[] { (isFirst) ? "isms" : "isms2" });

        // Wraps the raw binder in the ISms interface; if ServiceManager returns no binder for that
        // name, the result stays null instead of passing null to asInterface.
        obj = (obj != null) ? ReflectHelper.callStaticMethod("com.android.internal.telephony.ISms$Stub", "asInterface",
                new Class[] { IBinder.class }, new Object[] { obj }) : null;

        return obj;
    }

    private void sendTextViaProxy(Object proxy, String destAddr, String scAddr, String text, PendingIntent sentIntent, PendingIntent deliveryIntent)
    {
        // Both checks run before either send path, so an empty address or body always throws here
        // rather than reaching the service.
        if (TextUtils.isEmpty(destAddr))
        {
            throw new IllegalArgumentException("Invalid destinationAddress");
        }
        if (TextUtils.isEmpty(text))
        {
            throw new IllegalArgumentException("Invalid message body");
        }
        Class[] paramTypes = { String.class, String.class, String.class, PendingIntent.class, PendingIntent.class };
        // Prefers the proxy's sendText with this exact signature; when it is absent, the message
        // is encoded as a GSM submit PDU and sent with sendRawPdu.
        boolean isSupport = ReflectHelper.methodSupported(proxy, "sendText", paramTypes);
        if (isSupport)
        {
            ReflectHelper.callMethod(proxy, "sendText", paramTypes, new Object[] { destAddr, scAddr, text, sentIntent, deliveryIntent });
        }
        else
        {
            // The last argument requests a status report only when a delivery intent was given.
            Object smsMessage = ReflectHelper.callStaticMethod("android.telephony.gsm.SmsMessage", "getSubmitPdu", new Class[] { String.class, String.class, String.class, boolean.class }, new Object[] { scAddr, destAddr, text, deliveryIntent != null });
            Object encodedScAddress = ReflectHelper.getFieldValue(smsMessage, "encodedScAddress");
            Object encodedMessage = ReflectHelper.getFieldValue(smsMessage, "encodedMessage");
            ReflectHelper.callMethod(proxy, "sendRawPdu", new Class[] { byte[].class, byte[].class, PendingIntent.class, PendingIntent.class }, new Object[] { encodedScAddress, encodedMessage, sentIntent, deliveryIntent });
        }
    }

    /**
     * Lazy singleton without synchronization; concurrent first calls may each create an instance.
     */
    public static SmsManager getDefault()
    {
        if (sInstance == null)
        {
            sInstance = new SmsManager();
        }
        return sInstance;
    }

    /**
     * 发送短信，imsi是要发送短信的卡
     * 
     * @param destinationAddress
     * @param scAddress
     * @param text
     * @param sentIntent
     * @param deliveryIntent
     * @param imsi
     */
    public void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent, String imsi)
    {
        Class[] paramTypes = { String.class, String.class, String.class, PendingIntent.class, PendingIntent.class };
        boolean isDoubleSim = NetworkManager.isDualMode();
        // Dual-SIM path: an IMSI whose index is neither 0 nor 1 sends nothing and logs nothing,
        // and the int results of sendTextMessage1/2 are dropped, so the caller cannot tell a send
        // from a no-op.
        if (isDoubleSim)
        {
            int index = NetworkManager.getImsiIndex(imsi);
            if (index == 1)
            {
                this.sendTextMessage2(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
                AspLog.i(TAG, "使用第二张卡发短信");
            }
            else if (index == 0)
            {
                this.sendTextMessage1(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
                AspLog.i(TAG, "使用第一张卡发短信");
            }

        }
        else
        {
            AspLog.e(TAG, "默认发短信");
            Object smsManager = null;
            // Records which getDefault was tried, only to choose the failure message below.
            int state = 0;
            // 优先使用新的接口
            boolean isSupport = ReflectHelper.classSupported("android.telephony.SmsManager");
            if (isSupport)
            {
                smsManager = ReflectHelper.callStaticMethod("android.telephony.SmsManager", "getDefault", null, null);
                state = 0;
            }
            else
            {
                smsManager = ReflectHelper.callStaticMethod("android.telephony.gsm.SmsManager", "getDefault", null, null);
                state = 1;
            }

            isSupport = (smsManager != null);
            if (isSupport)
            {
                // Reflected with the same five parameter types on both SmsManager classes.
                ReflectHelper.callMethod(smsManager, "sendTextMessage", paramTypes, new Object[] { destinationAddress, scAddress, text, sentIntent, deliveryIntent });
                AspLog.i(TAG, "sendTextMessage destinationAddress=" + destinationAddress + ",text=" + text);
            }
            else
            {
                if (state == 0)
                {
                    AspLog.e(TAG, "call android.telephony.SmsManager.getDefault() fail.");
                }
                else
                {
                    AspLog.e(TAG, "call android.telephony.gsm.SmsManager.getDefault() fail.");
                }
            }
        }
    }

    public int sendTextMessage1(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent)
    {
        int resultCode = -1;
        // The proxy is looked up lazily and cached; a failed lookup leaves it null, so the next
        // call retries.
        if (this.mSmsProxy1 == null)
        {
            this.mSmsProxy1 = getSmsProxy(true);
        }
        if (this.mSmsProxy1 != null)
        {
            sendTextViaProxy(this.mSmsProxy1, destinationAddress, scAddress, text, sentIntent, deliveryIntent);
            resultCode = 0;
            AspLog.i(TAG, "sendTextMessage destinationAddress=" + destinationAddress + ",text=" + text);
        }
        // Returns 0 once the send was handed to the proxy, or -1 when no proxy was found;
        // exceptions from sendTextViaProxy are not caught here.
        return resultCode;
    }

    public int sendTextMessage2(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent)
    {
        int resultCode = -1;
        if (this.mSmsProxy2 == null)
        {
            this.mSmsProxy2 = getSmsProxy(false);
        }
        if (this.mSmsProxy2 != null)
        {
            sendTextViaProxy(this.mSmsProxy2, destinationAddress, scAddress, text, sentIntent, deliveryIntent);
            resultCode = 0;
            AspLog.i(TAG, "sendTextMessage destinationAddress=" + destinationAddress + ",text=" + text);
        }
        return resultCode;
    }

}
