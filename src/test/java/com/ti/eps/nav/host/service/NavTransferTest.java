package com.ti.eps.nav.host.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import org.junit.Test;
import com.ti.datamodel.foundation.v1.*;
import com.ti.datamodel.foundation.v1.adapter.tieps_foundation_v1.Factory;

/** A legacy transfer transaction parsed into its parts (a file spec made a mask); a status written. */
public class NavTransferTest {
	@Test
	public void parsesTransactionAndWritesStatus() throws Exception {
		String tx = "<Transaction xmlns=\"http://vendor.example/namespaces/2002/foundation\">"
				+ "<Send><File Convert=\"No\" LocalFileName=\"/f/L1.8xl\" DeviceStorageType=\"Archive\"/></Send>"
				+ "<Receive><File DeviceFileType=\"RealList\" DeviceFileName=\"L2\" DeleteOnSuccess=\"Yes\">"
				+ "<LocalFileSpec>/c/<UserID/>-<DeviceFileName/>-<AutoNum/></LocalFileSpec></File></Receive>"
				+ "<Delete><File DeviceFileType=\"Program\" DeviceFileName=\"A\\B\\PRGM\"/></Delete></Transaction>";
		NavTransfer nt = new NavTransfer();
		Factory f = new Factory();
		List actions = f.createTransaction(new ByteArrayInputStream(tx.getBytes("UTF-8"))).getActions();
		ISendFile send = (ISendFile) ((ISend) actions.get(0)).getContent().get(0);
		assertEquals("/f/L1.8xl|null|Archive", send.getLocalFileName() + "|" + send.getDeviceFileName() + "|" + send.getDeviceStorageType());
		IReceiveFile receive = (IReceiveFile) ((IReceive) actions.get(1)).getReceiveFile().get(0);
		assertEquals("RealList L2 Yes", receive.getDeviceFileType() + " " + receive.getDeviceFileName() + " " + receive.getDeleteOnSuccess());
		Method mask = NavTransfer.class.getDeclaredMethod("parseFileSpec", ILocalFileSpec.class);
		mask.setAccessible(true);
		assertEquals("/c/{0}-{2}-{3}.{4}", mask.invoke(nt, receive.getLocalFileSpec()));
		assertEquals("A\\B\\PRGM", ((IDeleteFile) ((IDelete) actions.get(2)).getDeleteFile().get(0)).getDeviceFileName());
		ITransactionStatus status = f.createTransactionStatus();
		Method connection = NavTransfer.class.getDeclaredMethod("getConnection", String.class, List.class);
		connection.setAccessible(true);
		IConnection c = (IConnection) connection.invoke(nt, "ann", status.getConnectionPoint());
		IDeleteStatusFile file = f.createDeleteStatusFile();
		file.setDeviceFileName("PRGM");
		c.getActionStatus().add(f.createDeleteStatus());
		((IDeleteStatus) c.getActionStatus().get(0)).getDeleteStatusFile().add(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		status.marshal(out);
		String xml = out.toString("UTF-8").replaceAll(">\\s+<", "><");
		assertTrue(xml, xml.contains("<ConnectionPoint><Port PortStatus=\"S_OK\" StreamType=\"ClassNet\">ann</Port>"
				+ "<Connection DeviceID=\"ann\" DeviceType=\"TI-83P\" StatusCode=\"S_OK\" StatusSeverity=\"SUCCESS\"><User UserID=\"ann\"/>"
				+ "<DeleteStatus><File DeviceFileName=\"PRGM\"/></DeleteStatus></Connection></ConnectionPoint>"));
	}

	/** A client that drops its connection mid-request leaves the listener serving the next one. */
	@Test
	public void listenerServesTheNextRequestAfterAResetConnection() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		TransferListener listener = new TransferListener(port);
		listener.start();
		try {
			Socket dropped = null;
			for (int i = 0; i < 100 && dropped == null; i++) {
				try {
					dropped = new Socket(InetAddress.getByName(null), port);
				} catch (ConnectException e) {
					Thread.sleep(20);
				}
			}
			dropped.getOutputStream().write("<Trans".getBytes("UTF-8"));
			dropped.setSoLinger(true, 0);
			dropped.close();
			Thread.sleep(200);
			try (Socket client = new Socket(InetAddress.getByName(null), port)) {
				client.shutdownOutput();
				InputStream in = client.getInputStream();
				while (in.read() != -1) {
				}
			}
		} finally {
			listener.setKeepListening(false);
		}
	}
}
