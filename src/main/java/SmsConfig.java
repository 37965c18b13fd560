import java.io.DataInputStream;
import java.io.IOException;

public class SmsConfig {
	
    public static String MTCONTENT =
        "$sms_mtcontent$:zfamm";
    public static String SPNUMBER = "$sms_spnumber$:00000000";
    public static String key = "YOUR_SMS_KEY";


    /***********************
     * 短信代码模板中参数，如用户输入的密钥，短信指令（上行内容），SP号(短信下发号码)等
     **********************/
    public static String getSpNumber() {

        String spnumber = "";
        // Everything after the first ':' is returned. With no ':', indexOf gives -1 and the whole
        // string comes back.
        spnumber=SPNUMBER.substring(SPNUMBER.indexOf(":") + 1);

        return spnumber;
    }


    public static String getMtContent() {
        String mtcontent = "";
        // The result has six comma-separated fields: the text after MTCONTENT's first ':', the
        // application ID, "1", "0000", then two empty fields, so it always ends with ",,".
        StringBuffer sb = new StringBuffer();
        mtcontent =MTCONTENT.substring(MTCONTENT.indexOf(":") + 1);
        sb.append(mtcontent);
        sb.append(",");
        String appID = getApplicationID();
        sb.append(appID);
        sb.append(",");
        sb.append("1");
        sb.append(",");
        sb.append("0000");
        sb.append(",");
        sb.append("");
        sb.append(",");
        sb.append("");
        return sb.toString();
    }

    private static String ReadAppIdFromManiFest(String key) {
        DataInputStream is = null;
        try {
            is = new DataInputStream(new SmsConfig()
                                     .getClass().getResourceAsStream(
                "/META-INF/MANIFEST.MF"));

            StringBuffer sb = new StringBuffer();
            int c;
            c = is.read();
            // The scan stops at end of stream (-1) and also at a zero byte. Each byte becomes one
            // char, and only lines ended by CR or LF are matched against the key.
            while (c > 0) {
                char ch = (char) c;
                if (ch == '\r' || ch == '\n') {
                    String str = sb.toString();

                    if (str != null && !str.equals("")) {
                        String[] result = parseLine(str);
                        if (result != null && result[0].equals(key)) {
                            return result[1];
                        }
                    }
                    sb = new StringBuffer();
                } else {
                    sb.append((char) c);
                }
                c = is.read();
            }
        } catch (Exception exception) {
            // A missing manifest or a line without ':' throws inside the try, and the method then
            // returns null.
            System.out.println("read manifest fail");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }


    private static String[] parseLine(String line) {
        String[] result = null;
        if (line != null && !line.equals("")) {
            int pos = line.indexOf(":");
            String key = line.substring(0, pos);
            // pos + 2 skips the ':' and the single space after it, so "Key: value" gives "Key" and
            // "value".
            String val = line.substring(pos + 2, line.length());
            return new String[] {
                key, val};
        }
        return result;
    }

    /**
     * 从 MANIFEST.MF 读取 ApplicationID，读取失败时返回默认值
     */
    private static String getApplicationID() {
        String key = "ApplicationID";
        String appID = ReadAppIdFromManiFest(key);
        if (appID == null) {
            appID = "00010010010100101010";
        }
        return appID;
    }



}
