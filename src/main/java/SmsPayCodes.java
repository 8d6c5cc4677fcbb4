/*
 * Builds an SMS billing order from caller IDs and an even amount, using key:value lines read from
 * the bundled resource dcn.bin. requestOrder validates the arguments, then choosePayRequest picks
 * one code source: a DJSMSCode3 entry whose listed amount equals the request, otherwise DJSMSCode2
 * or DJSMSCode1. The chosen builder returns a string array that requestOrder copies into an
 * OrderRecord. Its elements are destination, message text, unit price, notice and a free-message
 * mode flag, plus a second destination in mode 2. Encoded values pass through decodeString before
 * use, and choices among alternatives depend on the current time.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class SmsPayCodes {

    /**
     * 根据输入参数，选择并写入合适的短信收费代码。
     * @param cpId 厂商ID
     * @param productId 游戏ID
     * @param scenarioId 动作ID
     * @param deviceId 机型ID
     * @param moneyQuantity 计费金额
     * @return 订单信息
     */
    public static final OrderRecord requestOrder(String cpId, String productId, String scenarioId, String deviceId, int moneyQuantity)
            throws IllegalArgumentException {
        // Rejects bad input before the resource is read. Null scenario and device IDs pass here
        // and get fixed-width zero defaults below.
        validateArgs(cpId, productId, scenarioId, deviceId, moneyQuantity);

        OrderRecord order = new OrderRecord();
        String device = deviceId == null ? "000" : deviceId;
        String method = scenarioId == null ? "00" : scenarioId;

        String[] payRecord = SmsPayCodes.choosePayRequest(cpId, productId, method, device, moneyQuantity);
        order.smsAddress = payRecord[0];
        order.smsContent = payRecord[1];
        // The third element is the per-message price: builder 1 gives 1, builder 2 gives 2, and
        // builder 3 gives the full amount. With builder 2 and amount 10, smsCount is 10 / 2 = 5;
        // builder 3 always gives 1.
        int price = Integer.parseInt(payRecord[2]);
        order.smsPrice = price;
        order.notice = payRecord[3];
        order.smsCount = moneyQuantity / price;
        // Mode "1" comes from an auto-extension destination in builders 1 and 2 and adds a
        // separately built DJFreeCode message. Mode "2" comes from builder 3: it reuses the paid
        // text for the DJSMSFree3 destination and sets depositMode. Mode "0" leaves the free
        // fields unset.
        if ("1".equals(payRecord[4])) {
            String[] freeRecord = SmsPayCodes.buildFreeRequest(cpId, productId, method, device, moneyQuantity);
            order.freeSmsAddress = freeRecord[0];
            order.freeSmsContent = freeRecord[1];
        } else if ("2".equals(payRecord[4])) {
            order.freeSmsAddress = payRecord[5];
            order.freeSmsContent = order.smsContent;
            order.depositMode = true;
        }
        return order;
    }

    /**
     * Accepts whatever Integer.parseInt accepts, including an optional leading sign. A null
     * argument makes parseInt throw, so the result is false.
     */
    private static boolean isNumeric(String numericStr) {
        try {
            Integer.parseInt(numericStr);
            return true;
        }
        catch(Exception ex) {
            return false;
        }
    }

    private static void validateArgs(String cpId, String productId, String scenarioId, String deviceId, int moneyQuantity) throws IllegalArgumentException
    {
        // Vendor and product IDs are required and must be three characters that parse as an int.
        // Scenario (two characters) and device (three) are checked only when non-null.
        if (cpId == null || productId == null || cpId.length() != 3 || productId.length() != 3 || 
            !isNumeric(cpId) || !isNumeric(productId)) 
            throw new IllegalArgumentException("无效厂商、游戏ID！");

        if (scenarioId != null)
            if (scenarioId.length() != 2 || !isNumeric(scenarioId))
                throw new IllegalArgumentException("无效动作ID！");

        if (deviceId != null)
            if (deviceId.length() != 3 || !isNumeric(deviceId))
                throw new IllegalArgumentException("无效机型ID！");

        // The amount must be even and within 2..30, so 10 passes while 15 and 32 fail. Evenness
        // keeps moneyQuantity / price exact when builder 2 charges 2 per message.
        if (moneyQuantity <= 0 || moneyQuantity > 30)
            throw new IllegalArgumentException("无效计费金额！");
        if (moneyQuantity % 2 != 0)
            throw new IllegalArgumentException("无效计费金额！");

    }

    private static String readResourceText() throws IOException {
        // A throwaway Object supplies a Class for getResourceAsStream; the leading slash makes the
        // path absolute from the classpath root.
        Object it = new Object();
        StringBuffer text = new StringBuffer();

        InputStream in = null;
        try {
            in = it.getClass().getResourceAsStream("/dcn.bin");
            byte[] bb = new byte[512];
            int read;
            // The loop ends when read returns -1 at end of stream. Each chunk of up to 512 bytes
            // is appended as UTF-8 text.
            while ((read = in.read(bb)) > 0) {
                text.append(new String(bb, 0, read, "UTF-8"));
            }
        } finally {
            if (in != null) in.close();
        }
        // Carriage returns become spaces so CRLF text splits on '\n' alone; findProperty's trim
        // then drops the extra space.
        return text.toString().replace('\r', ' ');
    }

    /**
     * Scans lines ending in '\n' and returns the text after the first ':' of the first trimmed
     * line that starts with propName, or null when none matches. Text after the final newline is
     * never examined, and a text beginning with '\n' ends the search at once. Without a ':' the
     * whole trimmed line is returned.
     */
    private static String findProperty(String text, String propName) {
        String value = null;
        int pos = 0;
        int pos2 = text.indexOf("\n");
        while (pos2 > 0) {
            value = text.substring(pos, pos2).trim();
            if (value.startsWith(propName)) {
                return value.substring(value.indexOf(':') + 1);
            }
            pos = pos2 + 1;
            pos2 = text.indexOf("\n", pos);
        }
        return null;
    }

    /**
     * Splits on a literal separator and keeps empty pieces, trailing ones included. Tracing
     * "a;;b;" gives ["a", "", "b", ""]. A string without the separator gives a one-element array,
     * and "" gives [""].
     */
    private static String[] splitString(String str, String separator) {
        Vector items = new Vector();
        int pos = 0;
        int pos2 = 0;
        int sl = separator.length();
        // indexOf returns -1 once no separator remains, which is below pos and ends the loop.
        while (str.indexOf(separator, pos) >= pos) {
            pos2 = str.indexOf(separator, pos);
            if (pos2 == pos) {
                items.addElement("");
            } else {
                items.addElement(str.substring(pos, pos2));
            }
            pos = pos2 + sl;
        }
        if (pos < str.length()) {
            items.addElement(str.substring(pos));
        } else {
            items.addElement("");
        }
        String[] sr = new String[items.size()];
        items.copyInto(sr);
        return sr;
    }

    /**
     * Drops the last character, then shifts digits and upper-case letters within their own ranges:
     * '0'-'2' move up 7 and '3'-'9' down 3; 'A'-'C' move up 23 and 'D'-'Z' down 3. Each character
     * therefore stays in its set. Other bytes pass unchanged, and an empty input throws.
     */
    private static String decodeString(String msg) {
        String dest = msg.substring(0, msg.length() - 1);
        byte[] originalChars = dest.getBytes();
        byte[] newChars = new byte[originalChars.length];
        for (int i = 0; i < originalChars.length; i++) {
            int c = originalChars[i];
            if (c >= '0' && c <= '9') {
                c += (c <= '2' ? 7 : -3);
            } else if (c >= 'A' && c <= 'Z') {
                c += (c <= 'C' ? 23 : -3);
            }
            newChars[i] = (byte)c;
        }
        return new String(newChars);
    }

    /**
     * 对厂商、游戏、渠道ID进行加密，返回一个5位的字符串
     * @param cpId
     * @param gameId
     * @param channelId
     * @return
     */
    private static String encodeIdCode(String cpId, String gameId, String channelId) {
        final int maxScale = 916132831;

        //将3个ID拼接为一个数字
        int tmpId = Integer.parseInt(cpId + gameId + channelId);

        //超过5位62进制数所能表示的范围时不支持
        if (tmpId > maxScale) throw new IllegalArgumentException("cpId:" + cpId + "gameId:" + gameId + "channelId:" + channelId + ", too large! unsupports!@_@");

        //将一个10进制数字的ID转换为62进制累加进数组
        byte[] chars = new byte[200];
        int index = 0;

        // Emits base-62 digits least significant first. For 100: 100 % 62 = 38 gives 'c', then
        // (100 - 38) / 62 = 1 gives '1' and the loop stops. The buffer holds "c1", compactBytes
        // turns it into "1c", and padding yields "0001c".
        while (true) {
            int current = tmpId % 62;
            if(current >= 10 && current < 36) {
                current = current - 10 + 65;
            } else if (current >= 36 && current < 62)
                current = current - 36 + 97;
            else
                current = current - 0 + 48;


            chars[index++] = (byte)current;
            // Testing after the digit is written means an ID of 0 still yields one '0' digit.
            if (tmpId < 62) break; //剩余数字不足62
            else
                tmpId = (tmpId - (tmpId % 62)) / 62;
        }

        // compactBytes reverses the digits into most-significant-first order and drops the unused
        // zero bytes of the 200-byte buffer.
        chars = compactBytes(chars);

        //检查生成的结果是否已为5位
        String result = new String(chars);
        int len = result.length();
        // Shorter results are left-padded with '0' to exactly five characters.
        if (len == 5) return result;

        //调整结果成为5位
        char[] tmpCs = new char[5 - len];
        for(int i = 0; i < tmpCs.length; i++) tmpCs[i] = '0';
        StringBuffer sb = new StringBuffer();
        sb.append(tmpCs);
        sb.append(result);
        return sb.toString();
    }

    /**
     * 根据参数，返回赠送条目
     * @param cpId
     * @param productId
     * @param methodId
     * @param deviceId
     * @param moneyQuantity
     * @return
     */
    private static String[] buildFreeRequest(String cpId, String productId, String methodId, String deviceId, int moneyQuantity) {
        // Any failure becomes IllegalArgumentException. That covers a missing key, which passes
        // null to decodeString, and a code without '|'.
        try {
            String readResourceText = readResourceText();
            String code = findProperty(readResourceText, "DJFreeCode");
            String dest = findProperty(readResourceText, "DJFreeDest");
            code = decodeString(code);
            dest = decodeString(dest);
            // Alternatives separated by ';' share one index (the clock modulo the count), so each
            // code stays paired with its destination.
            if (code.indexOf(';') > 0) {
                String[] strings = splitString(code, ";");
                String[] strings2 = splitString(dest, ";");
                int it = (int)(System.currentTimeMillis() % strings.length);
                code = strings[it];
                dest = strings2[it];
            } 

            StringBuffer sb = new StringBuffer();
            // The '|' marks where the four IDs go, and "-" plus the amount are appended. Code
            // "AB|C" with IDs 001, 002, 03, 004 and amount 10 gives "AB00100203004C-10".
            int index = code.indexOf('|');
            sb.append(code.substring(0, index));
            sb.append(cpId).append(productId).append(methodId).append(deviceId);
            sb.append(code.substring(index + 1));
            sb.append("-").append(moneyQuantity);

            return new String[]{dest, sb.toString()};
        } catch (Exception e) {
            throw new IllegalArgumentException("未找到免费代码！");
        }
    }

    private static String[] choosePayRequest(String cpId, String productId, String methodId, String deviceId, int moneyQuantity) {
        try {
            String resourceText = readResourceText();

            String sms1 = SmsPayCodes.findProperty(resourceText, "DJSMSCode1");
            String sms2 = SmsPayCodes.findProperty(resourceText, "DJSMSCode2");
            // 格式：1001|2
            String sms3 = SmsPayCodes.findProperty(resourceText, "DJSMSCode3");

            boolean matched3 = false;

            Vector sms3Codes = null;

            // The decoded DJSMSCode3 holds ';'-separated code|amount pairs, and only entries whose
            // amount equals moneyQuantity are kept. With "P|10;Q|20" and amount 10, only P is
            // kept. A non-numeric amount throws NumberFormatException, which the IOException
            // handler does not catch.
            if (sms3 != null && sms3.length() != 0) {
                sms3 = decodeString(sms3);
                String[] codesFinals = splitString(sms3, ";");
                sms3Codes = new Vector();
                for (int i = 0, length = codesFinals.length; i < length; ++i) {
                    int index = codesFinals[i].indexOf("|");
                    // Entries with no '|', or with '|' first, are skipped.
                    if (index > 0) {
                        String code = codesFinals[i].substring(0, index);
                        int value = Integer.parseInt(codesFinals[i].substring(index + 1));
                        if (moneyQuantity == value) {
                            matched3 = true;
                            sms3Codes.addElement(code);
                        }
                    }
                }
            }

            // An amount match always wins. Otherwise code 2 is used when present and the clock's
            // millisecond count ends in 0-4, or whenever code 1 is absent or empty; otherwise code
            // 1 is used.
            if ((sms1 == null || sms1.length() == 0) && (sms2 == null || sms2.length() == 0) && !matched3) {
                throw new IllegalArgumentException("必须提供至少一个收费代码！");
            } else if (matched3) { //找到的金额匹配
                // When several codes match the amount, randomIndex picks one of them.
                String tmp = (String)sms3Codes.elementAt(SmsPayCodes.randomIndex(sms3Codes.size()));
                return SmsPayCodes.buildSms3Params(resourceText, tmp, String.valueOf(moneyQuantity), cpId, productId, methodId, deviceId);
            } else if (((sms2 != null) && (sms2.length() > 0) && ((System.currentTimeMillis() % 10) < 5)) || sms1 == null || sms1.length() == 0) {
                return SmsPayCodes.buildSms2Params(resourceText, sms2, cpId, productId, methodId, deviceId);
            } else {
                return SmsPayCodes.buildSms1Params(resourceText, sms1, cpId, productId, methodId, deviceId);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("未找到收费代码！");
        }
    }

    /**
     * Replaces the first #MONEY# in the description with the amount. The message is the matched
     * code followed by either the five-character encodeIdCode of vendor, product and channel ("1"
     * in DJSMSShortCode3) or all four IDs plus the channel.
     */
    private static String[] buildSms3Params(String readResourceText, String tmp, String money, String cpId, String productId, String methodId, String deviceId) {
        final String DJSMSDest3 = decodeString(SmsPayCodes.findProperty(readResourceText, "DJSMSDest3"));
        String DJSMSDesc3 = SmsPayCodes.findProperty(readResourceText, "DJSMSDesc3");
        String DJSMSShortCode3 = SmsPayCodes.findProperty(readResourceText, "DJSMSShortCode3");
        final StringBuffer tmpSb = new StringBuffer();
        final String str1 = "#MONEY#";

        int index1 = 0;
        if ((index1 = DJSMSDesc3.indexOf(str1)) != -1)
        {
            tmpSb.append(DJSMSDesc3.substring(0, index1));
            tmpSb.append(money);
            tmpSb.append(DJSMSDesc3.substring(index1 + str1.length()));
            DJSMSDesc3 = tmpSb.toString();
        }

        String DJSMSSms3 = null;
        boolean shortSms = "1".equals(DJSMSShortCode3);
        String channelID = SmsPayCodes.decodeString(SmsPayCodes.findProperty(readResourceText, "DJSMSChan3"));
        if (shortSms) {
            DJSMSSms3 = tmp + SmsPayCodes.encodeIdCode(cpId, productId, channelID);
        } else {
            DJSMSSms3 = tmp + cpId + productId + methodId + deviceId + channelID;
        }
        // The price is the full amount, so requestOrder counts one message. Mode "2" makes
        // DJSMSFree3 the free destination.
        return new String[]{DJSMSDest3, DJSMSSms3, money, DJSMSDesc3, "2", SmsPayCodes.decodeString(SmsPayCodes.findProperty(readResourceText, "DJSMSFree3"))};
    }
    
    private static String[] buildSms1Params(String readResourceText, String sms1, String cpId, String productId, String methodId, String deviceId) {
        sms1 = decodeString(sms1);
        String DJSMSDest1 = decodeString(SmsPayCodes.findProperty(readResourceText, "DJSMSDest1"));
        String DJSMSDesc1 = SmsPayCodes.findProperty(readResourceText, "DJSMSDesc1");
        String DJSMSShortCode1 = SmsPayCodes.findProperty(readResourceText, "DJSMSShortCode1"); // 如有多个：0;1;0

        boolean shortSms = "1".equals(DJSMSShortCode1);
        String[] strings;
        // One clock-based index selects the code, destination and description together. The index
        // is currentTimeMillis modulo the number of codes.
        if (sms1.indexOf(';') > 0)
        {
            //Short Sms Code, Number, Description
            strings = SmsPayCodes.splitString(sms1, ";");
            String[] strings2 = SmsPayCodes.splitString(DJSMSDest1, ";");
            String[] strings3 = SmsPayCodes.splitString(DJSMSDesc1, ";");

            int it = (int)(System.currentTimeMillis() % strings.length);
            // When DJSMSShortCode1 is present, a per-entry flag such as "0;1;0" replaces the
            // single flag computed above.
            if (DJSMSShortCode1 != null && DJSMSShortCode1.length() > 0)
            {
                String[] strings4 = SmsPayCodes.splitString(DJSMSShortCode1, ";");
                shortSms = "1".equals(strings4[it]);
            }
            sms1 = strings[it];
            DJSMSDest1 = strings2[it];
            DJSMSDesc1 = strings3[it];

        }

        // A destination starting with x or X marks auto-extension. The message keeps only the part
        // before '|', the marker letter is removed from the destination, and mode "1" asks
        // requestOrder for a separate free message.
        boolean bIsAutoExt = DJSMSDest1.toUpperCase().startsWith("X");//是否为末尾自动带有内容的
        int index = sms1.indexOf('|');
        // Short mode appends the five-character encodeIdCode, using the text after '|' as the
        // channel. Long mode puts all four IDs between the two halves of the code.
        sms1 = bIsAutoExt ? sms1.substring(0, index) :
               (shortSms ? (sms1.substring(0, index) + SmsPayCodes.encodeIdCode(cpId, productId, sms1.substring(index + 1)))
               : (sms1.substring(0, index) +
                  cpId +
                  productId +
                  methodId +
                  deviceId +
                  sms1.substring(index + 1)));
        // Price "1" means requestOrder sends one message per unit of the amount.
        return new String[]{bIsAutoExt ? DJSMSDest1.substring(1) : DJSMSDest1, sms1, "1", DJSMSDesc1, bIsAutoExt ? "1" : "0"};
    }

    /**
     * Works the same way as buildSms1Params on the DJSMS...2 keys, but reports a per-message price
     * of 2.
     */
    private static String[] buildSms2Params(String readResourceText, String sms2, String cpId, String productId, String methodId, String deviceId) {
        sms2 = decodeString(sms2);
        String DJSMSDest2 = decodeString(SmsPayCodes.findProperty(readResourceText, "DJSMSDest2"));
        String DJSMSDesc2 = SmsPayCodes.findProperty(readResourceText, "DJSMSDesc2");
        String DJSMSShortCode2 = SmsPayCodes.findProperty(readResourceText, "DJSMSShortCode2");

        boolean shortSms = "1".equals(DJSMSShortCode2);
        if (sms2.indexOf(';') > 0)
        {
            //Short Sms Code, Number, Description
            String[] strings = SmsPayCodes.splitString(sms2, ";");
            String[] strings2 = SmsPayCodes.splitString(DJSMSDest2, ";");
            String[] strings3 = SmsPayCodes.splitString(DJSMSDesc2, ";");

            int it = (int)(System.currentTimeMillis() % strings.length);
            if (DJSMSShortCode2 != null && DJSMSShortCode2.length() > 0)
            {
                String[] strings4 = SmsPayCodes.splitString(DJSMSShortCode2, ";");
                shortSms = "1".equals(strings4[it]);
            }
            sms2 = strings[it];
            DJSMSDest2 = strings2[it];
            DJSMSDesc2 = strings3[it];

        }

        boolean bIsAutoExt = DJSMSDest2.toUpperCase().startsWith("X");//是否为末尾自动带有内容的
        final int index = sms2.indexOf('|');
        sms2 = bIsAutoExt ? sms2.substring(0, index) :
               (shortSms ? (sms2.substring(0, index) + SmsPayCodes.encodeIdCode(cpId, productId, sms2.substring(index + 1)))
               : (sms2.substring(0, index) +
                  cpId +
                  productId +
                  methodId +
                  deviceId +
                  sms2.substring(index + 1)));
        return new String[]{bIsAutoExt ? DJSMSDest2.substring(1) : DJSMSDest2, sms2, "2", DJSMSDesc2, bIsAutoExt ? "1" : "0"};
    }

    /**
     * Reverses the array and keeps its last cnt bytes, where cnt is the number of positive bytes.
     * For {'c','1',0,0}, tmp is {0,0,'1','c'}, cnt is 2, and the result is {'1','c'}. This relies
     * on the positive bytes forming a prefix, as encodeIdCode's digits do.
     */
    private static byte[] compactBytes(byte[] old) {
        byte[] tmp = new byte[old.length];
        int cnt = 0;
        for (int i = 0; i < old.length; i++) {
            if (old[i] > 0) {
                cnt++;
            }
            tmp[old.length - i - 1] = old[i];
        }
        byte[] fin = new byte[cnt];
        for (int i = 0; i < fin.length; i++) {
            fin[i] = (byte)tmp[tmp.length - cnt + i];
        }
        return fin;
    }

    /**
     * Seeds a new Random from the clock on every call, so calls in the same millisecond return the
     * same index. size must be positive; zero throws ArithmeticException.
     */
    public static final int randomIndex(int size) {
        Random random = new Random(System.currentTimeMillis());
        int tmp = random.nextInt();
        if (tmp < 0) tmp *= -1;

        return (tmp % size);
    }

}
