/*
 * Serializable user description with a name and one of three roles; subclasses supply storage and
 * decide what isAdmin returns.
 */
package com.dalritra.aa.arraymgt.client;

import java.io.Serializable;

public abstract class UserInfo implements Serializable {
	 public enum UserRole { admin, readonly, noaccess};

     private static final long serialVersionUID = 1L;
	 public abstract boolean isAdmin();
	 public abstract UserRole getUserRole(); 
	 public abstract String getUserName();
	 public abstract void setUserRole( UserRole role);
	 public abstract void setUserName( String userName); 
	
}
