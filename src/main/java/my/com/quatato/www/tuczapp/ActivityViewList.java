/*
 * One activity or scheme row as plain public fields; Cdate and Cmerchant name its image file, and
 * Curl and Nvoucher choose the screen it opens.
 */
package my.com.quatato.www.tuczapp;

public class ActivityViewList {
    public String Cdate;
    public String Cmerchant;
    public String Ctitle;
    public String Cdesc;
    public String Cexpire;
    public String Curl;
    /**
     * A value of 1 routes a row with no Curl to the voucher screen in schemeIntent.
     */
    public int Nvoucher;

    // Constructor
    public ActivityViewList(String Cdate, String Cmerchant, String Ctitle, String Cdesc, String Cexpire, String Curl, int Nvoucher) {
        this.Cdate = Cdate;
        this.Cmerchant = Cmerchant;
        this.Ctitle = Ctitle;
        this.Cdesc = Cdesc;
        this.Cexpire = Cexpire;
        this.Curl = Curl;
        this.Nvoucher = Nvoucher;
    }
}
