/*
 * Drives the JDK keytool program as a child process to manage one keystore file. The work
 * directory, keystore file name and store password are set first; then each operation method
 * builds its own keytool arguments and passes them to runCmd. runCmd finds the tool under
 * java.home, appends the keystore and password options, runs it in the work directory and waits
 * for it to exit. A nonzero exit status, or any error while starting or waiting, surfaces as an
 * IllegalStateException, and main runs generate, import, delete and request export in that order.
 */
package com.dalritra.aa.webserver.utils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class KeytoolWrapper {

	/**
	 * Stays null until setWorkDir is called, and ProcessBuilder then uses the current process's
	 * directory; relative keystore and certificate file names resolve against it.
	 */
	private File workDir;
	private String keyFile = "keystore";
	private String storePassword = "changeit";
	
	public KeytoolWrapper(){
		
	}
	
	public File getWorkDir() {
		return workDir;
	}

	public void setWorkDir(File workDir) {
		this.workDir = workDir;
	}

	public String getKeyFile() {
		return keyFile;
	}

	public void setKeyFile(String keyFile) {
		this.keyFile = keyFile;
	}

	public String getStorePassword() {
		return storePassword;
	}

	public void setStorePassword(String storePassword) {
		this.storePassword = storePassword;
	}
	
	public void exportCertRequst(String alias, String outputFile){
		runCmd("-certreq","-alias",alias,"-file",outputFile);
	}
	
	public void deleteCert(){
		String alias = "ca";
		// Uses the fixed alias "ca", the same one importCert adds, so it removes that imported
		// entry.
		runCmd("-delete","-alias",alias,"-trustcacerts","-keypass",storePassword);
	}
	
	public void importCert(){
		String alias = "ca";
		String file = "AppAwareCA_cert.pem.crt";
		
		runCmd("-importcert","-noprompt","-alias",alias,"-trustcacerts","-keypass",storePassword,"-file",file);
	}
	
	public void genKeyPair(){
		String dname = "CN=demo,O=ExampleCorp";
		String alias = "jetty";
		
		// Creates a 2048-bit RSA key pair under alias "jetty", valid 365 days, whose key password
		// equals the store password.
		runCmd("-genkey","-dname",dname,"-keyalg","RSA","-alias",alias,"-validity","365","-keysize","2048","-keypass",storePassword);
	}
	
	public  void runCmd(String... args) {

		String javaHome = System.getProperty("java.home");
		if( javaHome == null){
			throw new IllegalStateException("Java home not found");
		}
		
		File binDir = new File(javaHome,"bin");
		if( !binDir.exists()){
			throw new IllegalStateException("Java home/bin not found");
		}
		
		String osArch = System.getProperty("os.name");
		String exeName = null;
		if( osArch == null){
			throw new IllegalStateException("No OS Arch Defined");
		}
		
		// The case-insensitive match on os.name picks the .exe name only on Windows.
		if( osArch.toLowerCase().indexOf("windows") > -1 ){
			exeName = "keytool.exe";
		}else{
			exeName = "keytool";
		}
		
		File keytool = new File(binDir,exeName);
		if( !keytool.exists()){
			throw new IllegalStateException("No keytool found");
		}
		
		List<String> cmds = new ArrayList<String>();
		cmds.add(keytool.getAbsolutePath());
		for(String s  : args ){
			cmds.add(s);
		}
		
		// Appended after the caller's arguments, so every command targets the configured keystore
		// and password.
		cmds.add("-keystore");
		cmds.add(this.keyFile);
		
		cmds.add("-storepass");
		cmds.add(this.storePassword);
	
		
		ProcessBuilder pb = new ProcessBuilder(cmds);
		
		pb.redirectErrorStream(true);
		pb.directory(workDir);
		pb.inheritIO();
		
		Process proc;
		String errorString = null;
		try {
			
			proc = pb.start();
			InputStream inStream = proc.getInputStream();
			// Blocks until keytool exits; its exit status decides whether an error is raised.
			int status = proc.waitFor();
			
			List<Byte> byteBuf = new ArrayList<Byte>();
			
			// On failure only, a single read of up to 1024 bytes is decoded with the platform
			// charset; if read returns -1 the loop is skipped and the message is empty but still
			// non-null, so the exception below still fires.
			if( status != 0){
				
				byte[] buf = new byte[1024];
				int len = inStream.read(buf);
				for( int i = 0; i < len; i++){
					byteBuf.add(buf[i]);
				}
				
				byte[] x = new byte[byteBuf.size()];
				for(int i = 0; i < x.length; i++){
					x[i] = byteBuf.get(i);
				}
			
				errorString = new String(x);
			}
			
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		// Thrown outside the try so the catch above does not wrap this exception a second time.
		if( errorString != null){
			throw new IllegalStateException(errorString);
		}
	}

	public static void main(String[] args) {
		KeytoolWrapper t = new KeytoolWrapper();
		t.setWorkDir(new File("c:/tmp/test"));
		try {
			
			t.genKeyPair();
			t.importCert();
			t.deleteCert();
			t.exportCertRequst("jetty", "output.req");
		} catch (Throwable e1) {
			System.err.println(e1.getMessage());
		}
	}

}
