package my.com.quatato.www.tuczapp;

/**
 * Holds one product line. The constructor fills only the first ten fields; the rest stay 0, null
 * or false until assigned.
 */
public class EcomList {
    //---FOR TDATE
    public String Cdate;
    //---FOR MERCHANT
    public String Cmerchant;
    //---FOR TITLE
    public String Ctitle;
    //---FOR DESCRIPTION
    public String Cdesc;
    //---FOR IMAGE
    public String Cimage;
    //---FOR SIZE
    public String Csize;
    //---FOR COLOR
    public String Ccolor;
    //---FOR PRICE
    public double Nprice;
    //---FOR SALE
    public double Ns_price;
    //---FOR QTY
    public double Nqty;
    //---FOR AMOUNT
    public double Namt;
    //---FOR PACK
    public double Npack;
    //---FOR PDISC
    public double Npdisc;
    //---FOR PAMT
    public double Npamt;
    //---FOR DISCAMT
    public double Ndiscamt;

    //---FOR URLPIC
    public String Curl;

    //---FOR ADDON
    public String Maddon;

    public String Cclr_code;

    public String Csize_code;

    //---FOR WEBSITE
    public boolean Lwebsite;

    public int Nspec;

    //---FOR RESULT
    public String Cresult;

    /**
     * The Double arguments are unboxed, so passing null throws NullPointerException.
     */
    public EcomList (String cdate, String cmerchant, String ctitle, String cdesc, String cimage, String csize, String ccolor, Double nprice, Double ns_price, Double nqty)
    {
        this.Cdate = cdate;
        this.Cmerchant = cmerchant;
        this.Ctitle = ctitle;
        this.Cdesc = cdesc;
        this.Cimage = cimage;
        this.Csize = csize;
        this.Ccolor = ccolor;
        this.Nprice = nprice;
        this.Ns_price = ns_price;
        this.Nqty = nqty;
    }

}
