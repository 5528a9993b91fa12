/*
 * Returns the active right-tab image height minus the inactive one as a CSS length such as "4px".
 */
package vendor.vcenter.client;

public class VendorVCenter {

	public static String ActiveTabHeightDiff(){
    	StyleBundle defStyles = StyleBundle.INSTANCE;
    	int diff= defStyles.tabActiveRight().getHeight() - defStyles.tabRight().getHeight();
    	return ""+diff+"px";
	}
}
