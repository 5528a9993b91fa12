/*
 * Computes how much taller the active right-tab image is than the inactive one, as a pixel string.
 */
package vendor.prototype.netapp.client;

public class VendorNetapp {
	
	public static String ActiveTabHeightDiff() {
	  	 	StyleBundle defStyles = StyleBundle.INSTANCE;	
	  	 	return "" + (defStyles.tabActiveRight().getHeight() - defStyles.tabRight().getHeight()) + "px"; 
	  	}
}
