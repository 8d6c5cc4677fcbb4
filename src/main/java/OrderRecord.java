/**
 * One SMS order: what is sent where, how much of the price is paid, and the optional free message.
 */
public final class OrderRecord {
    public int paidAmount;
    public int smsCount;
    public String smsAddress = "";
    public String smsContent = "";
    public String notice = "";
    public int smsPrice;
    public String freeSmsAddress = "";
    public String freeSmsContent = "";
    public boolean depositMode;
    public int sentCount;
    public long freeSmsTime;
}
