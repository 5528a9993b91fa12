/*
 * Serializable carrier for the outcome of a test run against a mirror group, which is identified
 * by amgRef as a string. Callers fill in the timeout, status and abnormal and failed flags, the
 * test type and controller slot, text results, and bandwidth and latency result objects, then read
 * them back through the getters. Members that did not match are listed in mismatchedMembers, and a
 * SanModelException can be kept as data in testException. No method does more than store or return
 * its field.
 */
package com.dalritra.devicemgt.model;

import com.dalritra.devicemgt.exceptions.SanModelException;

import java.io.Serializable;
import java.util.List;

public class AsyncCommunicationData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after the class changes,
	 * instead of the JVM deriving a new one from its members.
	 */
	private static final long serialVersionUID = 2146406594905526342L;

	private int timeout;

	private int status;

	private boolean abnormal;

	private boolean failed;
	
	/**
	 * Fields without an access modifier can also be read and written directly by other classes in
	 * this package, bypassing the accessors.
	 */
	String amgRef;
	
	 int testType;
	 int controllerSlot;
	 String testResult;
	 String localizedTestResult;

	BandWidthTestResult bwTestResult;
	
	LatencyTestResult latTestResult;
	
	List<AmgMember> mismatchedMembers;
	private SanModelException testException;



	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return this.timeout;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isAbnormal() {
		return abnormal;
	}

	public void setAbnormal(boolean abnormal) {
		this.abnormal = abnormal;
	}

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public int getStatus() {
		return status;
	}

	public String getAmgRef() {
		return amgRef;
	}

	public void setAmgRef(String amgRef) {
		this.amgRef = amgRef;
	}

	public int getTestType() {
		return testType;
	}

	public void setTestType(int testType) {
		this.testType = testType;
	}

	public int getControllerSlot() {
		return controllerSlot;
	}

	public void setControllerSlot(int controllerSlot) {
		this.controllerSlot = controllerSlot;
	}

	public String getTestResult() {
		return testResult;
	}

	public void setTestResult(String testResult) {
		this.testResult = testResult;
	}

	public String getLocalizedTestResult() {
		return localizedTestResult;
	}

	public void setLocalizedTestResult(String localizedTestResult) {
		this.localizedTestResult = localizedTestResult;
	}

	public BandWidthTestResult getBwTestResult() {
		return bwTestResult;
	}

	public void setBwTestResult(BandWidthTestResult bwTestResult) {
		this.bwTestResult = bwTestResult;
	}

	public LatencyTestResult getLatTestResult() {
		return latTestResult;
	}

	public void setLatTestResult(LatencyTestResult latTestResult) {
		this.latTestResult = latTestResult;
	}

	public List<AmgMember> getMismatchedMembers() {
		return mismatchedMembers;
	}

	public void setMismatchedMembers(List<AmgMember> mismatchedMembers) {
		this.mismatchedMembers = mismatchedMembers;
	}

	public SanModelException getTestException() {
		return testException;
	}

	public void setTestException(SanModelException testException) {
		this.testException = testException;
	}



}
