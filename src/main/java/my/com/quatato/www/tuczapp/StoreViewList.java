package my.com.quatato.www.tuczapp;

public class StoreViewList {
	public String Clogo, Cname, Cadr, Cdistance, Coperation, Ctel;
	public double Nloti, Nlongi;
	
	public StoreViewList(String Tlogo, String Tname, String Tadr, String Tdistance, Double tLoti, Double tLoni, String TOperation, String TTel) {
		Clogo = Tlogo;
		Cname = Tname;
		Cadr = Tadr;
		Cdistance = Tdistance;
		Nloti = tLoti;
		Nlongi = tLoni;
		Coperation = TOperation;
		Ctel = TTel;
	}
}
