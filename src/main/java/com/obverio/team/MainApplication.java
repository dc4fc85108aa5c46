/*
 * Sets up state for the whole process at start: a static context, the preference context, two
 * strings from the native library and V2Ray controller init. Its static helpers decrypt Base64 AES
 * text with a key derived from one of those native strings, and turn a vless URI into a JSON
 * object string.
 */
package com.obverio.team;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.obverio.lib.v2ray.V2rayController;
import com.obverio.team.utils.PreferencesUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class MainApplication extends Application
{
    public static Activity currentActivity;
    public static Context context;

    public static String tstjni="";
    public static String decryptionKey="";

    static {
        // Loaded when the class is initialized, before onCreate calls the native methods.
        System.loadLibrary("native-lib");
    }

    public native String getMsgFromJni1();

        public native String getMsgFromJni2(Context ctx);

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();
        PreferencesUtils.setPreferenceContext(this);

        tstjni=getMsgFromJni1();

        // myDecrypt hashes this value into its AES key, so this line must run before myDecrypt is
        // used.
        decryptionKey=getMsgFromJni2(MainApplication.this);

        V2rayController.init(this, R.drawable.ic_launcher_stable, "Stable VPN"); //this is mandatory for initing v2ray
    }
    /**
     * Base64-decodes the input, then decrypts it with AES/ECB/PKCS5Padding and the key from
     * generateKey. Any failure, such as bad Base64, a wrong key or a padding error, returns "404"
     * instead of throwing. If generateKey fails, the key is null, cipher.init throws and the
     * result is also "404".
     */
    public static String myDecrypt(String encryptedData)
        {

            try{
                byte[] data = Base64.decode(encryptedData,Base64.DEFAULT);

                SecretKeySpec secretKeySpec = null;
                try {

                    secretKeySpec = generateKey(decryptionKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
                return new String(cipher.doFinal(data),"UTF-8");


            }catch (Exception e){

            }

            return "404";

        }

        /**
         * SHA-256 of the UTF-8 password gives 32 bytes, so the AES key is 256 bits, and the same
         * password always gives the same key.
         */
        public static SecretKeySpec generateKey(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = password.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            byte[] key = digest.digest();
            return new SecretKeySpec(key, "AES");

        }
    public static String convertVlessToJson(String vlessUri)
                {

                    String whole = vlessUri;

                    // Adding the missing "#" and "?" ensures the substring calls below find both
                    // markers.
                    if(!whole.contains("#")){
                        whole = whole +"#";
                    }
                    if(!whole.contains("?")){
                        whole = whole.replaceFirst("#", "?#");
                    }

                    //extract id
                    String id = whole.split("@")[0];

            //extract IP Domain and port
                    String ipAndPort = whole.substring(whole.indexOf("@") + 1, whole.indexOf("?"));

                    String[] parts = ipAndPort.split(":");
                    String ip = parts[0];

                    String portStr = parts[1];

                    // A port that does not parse is logged and left as 0.
                    int port = 0;
                    try {
                        port = Integer.parseInt(portStr);
                    } catch (NumberFormatException nfe) {
                        System.out.println("Could not parse " + nfe);
                    }

            //extract parameters
            String params = whole.substring(whole.indexOf("?") +1 , whole.indexOf("#"));


                    JSONObject vlessJson = new JSONObject();
                    try
            {
                vlessJson.put("add", ip);
                vlessJson.put("port", port);
                vlessJson.put("id", id);


            } catch (Exception e) {
            }

            // The number of "&" plus one; empty params gives 1, and the single empty pair then
            // fails at paramPair[1] and is skipped. Example: "type=ws&path=%2Fx" gives 2 and adds
            // type "ws" and path "%2Fx".
            int paramsCount = (params.length() - params.replaceAll("&","").length())+1;


                    String[] paramPairs = params.split("&");

            //Parsing the Parameters, skipping malformed pairs
            for (int j = 0; j < paramsCount; j++) {

                try {

                    // A limit of 2 keeps any further "=" inside the value.
                    String[] paramPair = paramPairs[j].split("=", 2);
                    vlessJson.put(paramPair[0], paramPair[1]);

                }catch (Exception ee){



                }

            }

            // Only %2F and %2C are decoded, and this runs on the serialized text, so it affects
            // every key and value.
            return vlessJson.toString().replaceAll("%2F", "/").replaceAll("%2C", ",");

    }

}
