package com.ti.eps.nav.host.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.MainGuiRunner;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.activities.estimation.EstimationType;
import com.ti.eps.nav.host.gui.activities.estimation.EstimationUserData;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.model.roster.PersonName;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.model.roster.UserInfo;
import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackSocketAddress;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ESTIMATION_RESULTS packets become the students' estimates in the activity data: a sliced circle
 * counts the wedges picked, a shaded shape the shaded part of the whole.
 */
public class EstimationHandlerTest {

	@BeforeClass
	public static void setUpApplication() throws Exception {
		Constructor<Application> c = Application.class.getDeclaredConstructor(String[].class);
		c.setAccessible(true);
		Application app = c.newInstance((Object) new String[0]);
		set(null, "INSTANCE", app);
		set(app, "appSelectionManager", SelectionManager.getAppSelectionManager());
		set(app, "activitySelectionManager", SelectionManager.getActivitySelectionManager());
		set(app, "guiRunner", new MainGuiRunner());
	}

	@AfterClass
	public static void clearApplication() throws Exception {
		set(null, "INSTANCE", null);
	}

	private static void set(Application app, String name, Object value) throws Exception {
		Field f = Application.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(app, value);
	}

	private static NavstackPacket packet(int... bytes) {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) bytes[i];
		}
		return new NavstackPacket(b, new NavstackSocketAddress(0x0101, 0x4041));
	}

	@Test
	public void slicedCircleAndShadedCircleGiveTheirShares() {
		Student amy = new Student(new PersonName("Amy", "Lee", null), new UserInfo("alee", ""));
		Student ben = new Student(new PersonName("Ben", "Kim", null), new UserInfo("bkim", ""));
		NavstackAddress address = NavstackAddress.getByAddress(0x0101);
		EstimationHandler handler = new EstimationHandler();
		// wedges 0, 1, 2 and 9 of 10
		handler.processEstimation(amy, address, packet(0x28, 1, 10, 0x07, 0x02), true);
		// 90 of 360 degrees
		handler.processEstimation(ben, address, packet(0x28, 7, 0x01, 0x68, 0x00, 90), true);

		// the newest estimate comes first
		List<EstimationUserData> estimates = Activities.getInstance().getActivityData().getEstimates();
		assertSame(ben, estimates.get(0).getUser());
		assertSame(EstimationType.SHADE_CIRCLE, estimates.get(0).getEstimationType());
		assertEquals(0.25, estimates.get(0).getSelectionInfo().getEstimate(), 0);
		assertSame(amy, estimates.get(1).getUser());
		assertEquals(0.4, estimates.get(1).getSelectionInfo().getEstimate(), 0);
	}
}
