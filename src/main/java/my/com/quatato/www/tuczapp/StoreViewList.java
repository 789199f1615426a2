/*
 * Plain row for one store, shared by Store and UsersAdapter: display strings, ready-made distance
 * text, and coordinates for the map intent.
 */
package my.com.quatato.www.tuczapp;

public class StoreViewList {
	/**
	 * Store fills Clogo with the store type, which UsersAdapter uses as an image file name.
	 */
	public String Clogo, Cname, Cadr, Cdistance, Coperation, Ctel;
	public double Nlati, Nlongi;
	
	public StoreViewList(String Tlogo, String Tname, String Tadr, String Tdistance, Double tLati, Double tLongi, String TOperation, String TTel) {
		Clogo = Tlogo;
		Cname = Tname;
		Cadr = Tadr;
		Cdistance = Tdistance;
		Nlati = tLati;
		Nlongi = tLongi;
		Coperation = TOperation;
		Ctel = TTel;
	}
}
