/*
 * Stand-in for the Factory of the outside foundation data-model library (adapter
 * tieps_foundation_v1), which is not available. Written from its callers (NavTransfer) only: it
 * reads the Transaction documents and writes the TransactionStatus documents of the transfer API.
 */
package com.ti.datamodel.foundation.v1.adapter.tieps_foundation_v1;

import com.ti.datamodel.foundation.v1.IConnection;
import com.ti.datamodel.foundation.v1.IConnectionPoint;
import com.ti.datamodel.foundation.v1.IConversionParameters;
import com.ti.datamodel.foundation.v1.IDelete;
import com.ti.datamodel.foundation.v1.IDeleteFile;
import com.ti.datamodel.foundation.v1.IDeleteStatus;
import com.ti.datamodel.foundation.v1.IDeleteStatusFile;
import com.ti.datamodel.foundation.v1.ILocalFileSpec;
import com.ti.datamodel.foundation.v1.ILocalFileSpecAutoNum;
import com.ti.datamodel.foundation.v1.ILocalFileSpecDay;
import com.ti.datamodel.foundation.v1.ILocalFileSpecDeviceFileName;
import com.ti.datamodel.foundation.v1.ILocalFileSpecDeviceID;
import com.ti.datamodel.foundation.v1.ILocalFileSpecDeviceType;
import com.ti.datamodel.foundation.v1.ILocalFileSpecHour;
import com.ti.datamodel.foundation.v1.ILocalFileSpecMinutes;
import com.ti.datamodel.foundation.v1.ILocalFileSpecMonth;
import com.ti.datamodel.foundation.v1.ILocalFileSpecUserID;
import com.ti.datamodel.foundation.v1.ILocalFileSpecYear;
import com.ti.datamodel.foundation.v1.IParameter;
import com.ti.datamodel.foundation.v1.IPort;
import com.ti.datamodel.foundation.v1.IReceive;
import com.ti.datamodel.foundation.v1.IReceiveFile;
import com.ti.datamodel.foundation.v1.IReceiveStatus;
import com.ti.datamodel.foundation.v1.IReceiveStatusFile;
import com.ti.datamodel.foundation.v1.ISend;
import com.ti.datamodel.foundation.v1.ISendFile;
import com.ti.datamodel.foundation.v1.ISendStatus;
import com.ti.datamodel.foundation.v1.ISendStatusFile;
import com.ti.datamodel.foundation.v1.ITransaction;
import com.ti.datamodel.foundation.v1.ITransactionStatus;
import com.ti.datamodel.foundation.v1.IUser;
import com.ti.xml.binder.bind.BoundElement;
import com.ti.xml.binder.bind.StructureValidationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Creates the bound objects of the foundation documents. A transaction looks like
 * <pre>
 * &lt;Transaction xmlns="http://vendor.example/namespaces/2002/foundation"&gt;
 *   &lt;Send&gt;&lt;File LocalFileName=".." DeviceFileName=".." DeviceStorageType="RAM"&gt;
 *     &lt;ConversionParameters&gt;&lt;Parameter Name=".." Value=".."/&gt;&lt;/ConversionParameters&gt;
 *   &lt;/File&gt;&lt;/Send&gt;
 *   &lt;Receive&gt;&lt;File DeviceFileType="RealList" DeviceFileName="L1" DeleteOnSuccess="Yes"&gt;
 *     &lt;LocalFileSpec&gt;&lt;UserID/&gt;_&lt;Day/&gt;&lt;/LocalFileSpec&gt;&lt;/File&gt;&lt;/Receive&gt;
 *   &lt;Delete&gt;&lt;File DeviceFileType="RealList" DeviceFileName="L1"/&gt;&lt;/Delete&gt;
 * &lt;/Transaction&gt;
 * </pre>
 * and its status answer
 * <pre>
 * &lt;TransactionStatus&gt;&lt;ConnectionPoint&gt;
 *   &lt;Port StreamType="ClassNet" PortStatus="S_OK"&gt;user&lt;/Port&gt;
 *   &lt;Connection DeviceID="user" DeviceType=".." StatusCode="S_OK" StatusSeverity="SUCCESS"&gt;
 *     &lt;User UserID="user"/&gt;
 *     &lt;SendStatus&gt;&lt;File DeviceFileName=".." LocalFileName=".." StatusCode="Done" StatusSeverity="SUCCESS"/&gt;&lt;/SendStatus&gt;
 *   &lt;/Connection&gt;
 * &lt;/ConnectionPoint&gt;&lt;/TransactionStatus&gt;
 * </pre>
 */
public class Factory {
	static final String NS = "http://vendor.example/namespaces/2002/foundation";

	/** Prepares the library once per process; the stand-in needs nothing. */
	public static void initialize() {
	}

	public ITransaction createTransaction(InputStream in) throws IOException, StructureValidationException {
		Transaction t = new Transaction();
		t.unmarshal(in);
		return t;
	}

	public ITransactionStatus createTransactionStatus() {
		return new TransactionStatus();
	}

	public IConnectionPoint createConnectionPoint() {
		return new ConnectionPoint();
	}

	public IPort createPort() {
		return new Port();
	}

	public IConnection createConnection() {
		return new Connection();
	}

	public IUser createUser() {
		return new User();
	}

	public ISendStatus createSendStatus() {
		return new SendStatus();
	}

	public ISendStatusFile createSendStatusFile() {
		return new StatusFile();
	}

	public IReceiveStatus createReceiveStatus() {
		return new ReceiveStatus();
	}

	public IReceiveStatusFile createReceiveStatusFile() {
		return new StatusFile();
	}

	public IDeleteStatus createDeleteStatus() {
		return new DeleteStatus();
	}

	public IDeleteStatusFile createDeleteStatusFile() {
		return new StatusFile();
	}

	/** An element of the foundation namespace. */
	private static class Node extends BoundElement {
		Node(String name) {
			super(NS, name);
		}
	}

	private static class Transaction extends Node implements ITransaction {
		Transaction() {
			super("Transaction");
		}

		protected BoundElement createChild(String name) {
			if ("Send".equals(name)) {
				return new Send();
			} else if ("Receive".equals(name)) {
				return new Receive();
			} else if ("Delete".equals(name)) {
				return new Delete();
			}
			return super.createChild(name);
		}

		public List getActions() {
			return content();
		}
	}

	private static class Send extends Node implements ISend {
		Send() {
			super("Send");
		}

		protected BoundElement createChild(String name) {
			return "File".equals(name) ? new SendFile() : super.createChild(name);
		}

		public List getContent() {
			return content();
		}
	}

	private static class SendFile extends Node implements ISendFile {
		SendFile() {
			super("File");
		}

		protected BoundElement createChild(String name) {
			return "ConversionParameters".equals(name) ? new ConversionParameters() : super.createChild(name);
		}

		public String getLocalFileName() {
			return get("LocalFileName");
		}

		public String getDeviceFileName() {
			return get("DeviceFileName");
		}

		public String getDeviceStorageType() {
			return get("DeviceStorageType");
		}

		public IConversionParameters getConversionParameters() {
			IConversionParameters p = (IConversionParameters) first(IConversionParameters.class);
			return p != null ? p : new ConversionParameters();
		}
	}

	private static class ConversionParameters extends Node implements IConversionParameters {
		ConversionParameters() {
			super("ConversionParameters");
		}

		protected BoundElement createChild(String name) {
			return "Parameter".equals(name) ? new Parameter() : super.createChild(name);
		}

		public List getParameter() {
			return elements(IParameter.class);
		}
	}

	private static class Parameter extends Node implements IParameter {
		Parameter() {
			super("Parameter");
		}

		public String getName() {
			return get("Name");
		}

		public String getValue() {
			return get("Value");
		}
	}

	private static class Receive extends Node implements IReceive {
		Receive() {
			super("Receive");
		}

		protected BoundElement createChild(String name) {
			return "File".equals(name) ? new ReceiveFile() : super.createChild(name);
		}

		public List getReceiveFile() {
			return content();
		}
	}

	private static class ReceiveFile extends Node implements IReceiveFile {
		ReceiveFile() {
			super("File");
		}

		protected BoundElement createChild(String name) {
			return "LocalFileSpec".equals(name) ? new LocalFileSpec() : super.createChild(name);
		}

		public String getDeviceFileType() {
			return get("DeviceFileType");
		}

		public String getDeviceFileName() {
			return get("DeviceFileName");
		}

		public String getDeleteOnSuccess() {
			return get("DeleteOnSuccess");
		}

		public ILocalFileSpec getLocalFileSpec() {
			return (ILocalFileSpec) first(ILocalFileSpec.class);
		}
	}

	private static class LocalFileSpec extends Node implements ILocalFileSpec {
		LocalFileSpec() {
			super("LocalFileSpec");
		}

		protected BoundElement createChild(String name) {
			switch (name) {
				case "UserID": return new UserID();
				case "DeviceID": return new DeviceID();
				case "DeviceType": return new DeviceType();
				case "DeviceFileName": return new DeviceFileName();
				case "AutoNum": return new AutoNum();
				case "Day": return new Day();
				case "Month": return new Month();
				case "Year": return new Year();
				case "Hour": return new Hour();
				case "Minutes": return new Minutes();
				default: return super.createChild(name);
			}
		}

		public List getContent() {
			return content();
		}
	}

	private static class UserID extends Node implements ILocalFileSpecUserID {
		UserID() { super("UserID"); }
	}

	private static class DeviceID extends Node implements ILocalFileSpecDeviceID {
		DeviceID() { super("DeviceID"); }
	}

	private static class DeviceType extends Node implements ILocalFileSpecDeviceType {
		DeviceType() { super("DeviceType"); }
	}

	private static class DeviceFileName extends Node implements ILocalFileSpecDeviceFileName {
		DeviceFileName() { super("DeviceFileName"); }
	}

	private static class AutoNum extends Node implements ILocalFileSpecAutoNum {
		AutoNum() { super("AutoNum"); }
	}

	private static class Day extends Node implements ILocalFileSpecDay {
		Day() { super("Day"); }
	}

	private static class Month extends Node implements ILocalFileSpecMonth {
		Month() { super("Month"); }
	}

	private static class Year extends Node implements ILocalFileSpecYear {
		Year() { super("Year"); }
	}

	private static class Hour extends Node implements ILocalFileSpecHour {
		Hour() { super("Hour"); }
	}

	private static class Minutes extends Node implements ILocalFileSpecMinutes {
		Minutes() { super("Minutes"); }
	}

	private static class Delete extends Node implements IDelete {
		Delete() {
			super("Delete");
		}

		protected BoundElement createChild(String name) {
			return "File".equals(name) ? new DeleteFile() : super.createChild(name);
		}

		public List getDeleteFile() {
			return content();
		}
	}

	private static class DeleteFile extends Node implements IDeleteFile {
		DeleteFile() {
			super("File");
		}

		public String getDeviceFileType() {
			return get("DeviceFileType");
		}

		public String getDeviceFileName() {
			return get("DeviceFileName");
		}
	}

	private static class TransactionStatus extends Node implements ITransactionStatus {
		TransactionStatus() {
			super("TransactionStatus");
		}

		public List getConnectionPoint() {
			return content();
		}
	}

	private static class ConnectionPoint extends Node implements IConnectionPoint {
		ConnectionPoint() {
			super("ConnectionPoint");
		}

		public IPort getPort() {
			return (IPort) first(IPort.class);
		}

		public void setPort(IPort port) {
			setFirst(IPort.class, port);
		}

		public List getConnection() {
			return elements(IConnection.class);
		}
	}

	private static class Port extends Node implements IPort {
		Port() {
			super("Port");
		}

		public String getContent() {
			return getText();
		}

		public void setContent(String content) {
			setText(content);
		}

		public void setStreamType(String streamType) {
			set("StreamType", streamType);
		}

		public void setPortStatus(String portStatus) {
			set("PortStatus", portStatus);
		}
	}

	private static class Connection extends Node implements IConnection {
		Connection() {
			super("Connection");
		}

		public List getActionStatus() {
			return elements(ActionStatus.class);
		}

		public void setDeviceID(String deviceID) {
			set("DeviceID", deviceID);
		}

		public void setDeviceType(String deviceType) {
			set("DeviceType", deviceType);
		}

		public void setStatusCode(String statusCode) {
			set("StatusCode", statusCode);
		}

		public void setStatusSeverity(String statusSeverity) {
			set("StatusSeverity", statusSeverity);
		}

		public void setUser(IUser user) {
			setFirst(IUser.class, user);
		}
	}

	private static class User extends Node implements IUser {
		User() {
			super("User");
		}

		public void setUserID(String userID) {
			set("UserID", userID);
		}
	}

	/** The status of one kind of action within a connection. */
	private static class ActionStatus extends Node {
		ActionStatus(String name) {
			super(name);
		}

		public List getContent() {
			return content();
		}
	}

	private static class SendStatus extends ActionStatus implements ISendStatus {
		SendStatus() {
			super("SendStatus");
		}
	}

	private static class ReceiveStatus extends ActionStatus implements IReceiveStatus {
		ReceiveStatus() {
			super("ReceiveStatus");
		}

		public List getReceiveStatusFile() {
			return content();
		}
	}

	private static class DeleteStatus extends ActionStatus implements IDeleteStatus {
		DeleteStatus() {
			super("DeleteStatus");
		}

		public List getDeleteStatusFile() {
			return content();
		}
	}

	/** The File element of a send, receive or delete status. */
	private static class StatusFile extends Node implements ISendStatusFile, IReceiveStatusFile, IDeleteStatusFile {
		StatusFile() {
			super("File");
		}

		public void setDeviceFileName(String deviceFileName) {
			set("DeviceFileName", deviceFileName);
		}

		public void setLocalFileName(String localFileName) {
			set("LocalFileName", localFileName);
		}

		public void setStatusCode(String statusCode) {
			set("StatusCode", statusCode);
		}

		public void setStatusSeverity(String statusSeverity) {
			set("StatusSeverity", statusSeverity);
		}
	}
}
