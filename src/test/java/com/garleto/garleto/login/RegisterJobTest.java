/*
 * Tests account registration from the login screen's register control, through the register form,
 * to the result screen; each test gets a fresh Session. openRegister waits until the department
 * spinner has an adapter, and fill selects department and sex by index and types the fields.
 * submit taps next and starts the result activity from the intent the app sends. The tests read
 * the server's store to see what was saved. The first test then logs the new account in, logs out
 * completely and logs in once more.
 */
package com.garleto.garleto.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.garleto.garleto.Activity_Main;
import com.garleto.garleto.App;
import com.garleto.garleto.Launcher;
import com.garleto.garleto.R;
import com.garleto.garleto.Session;
import com.garleto.garleto.struct.tag_user_data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

	private Session session;

	@Before
	public void setUp() throws Exception {
		session = new Session();
	}

	@After
	public void tearDown() {
		session.close();
	}

	@Test
	public void registerShowsAccountThenLogsTheNewUserIn() throws Exception {
		Activity register = openRegister();
		assertEquals("[Head Office, Sales, 研发部]", deptNames(register));
		// Sex index 1 must store the user with male false, as checked below.
		fill(register, "Head Office", "zhaoliu", "赵六", "abcd", "abcd", 1);
		Activity result = submit(register);
		assertEquals(result.getString(R.string.regidresult_ok), text(result, R.id.tv_regidtitle));
		assertEquals(result.getString(R.string.regidresult2) + "zhaoliu", text(result, R.id.tv_regidresult1));
		Store.User user = session.server.store().findAccount("zhaoliu");
		assertEquals("赵六", user.name);
		assertFalse(user.male);

		// the result screen's login button logs the new user in
		ServerSettingsTest.withText(result, R.string.regidlogin).performClick();
		Activity login = Session.next(result);
		// Advances the main looper's clock by 1.5 s before looking for the activity the login
		// screen starts next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		enterMain(Session.next(login));
		App app = App.getInstance();
		assertEquals(user.uid, app.m_currentUserUID);
		tag_user_data me = app.g_runUserList.FindUserNode(user.uid);
		assertEquals("赵六", me.name);
		// Department id 1 is what the chosen entry maps to here, and the user count rises from the
		// 5 existing users to 6.
		assertEquals(1, me.GetDeptID());
		assertEquals(6, app.g_runUserList.GetUserCount());

		// and it can log in again later
		Activity_Main main = app.mainActivity;
		main.LogoutCompletely();
		Session.idle();
		assertEquals(Activity_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the server sees the closed connection a moment later
		Session.waitFor("the logout at the server", () -> !session.server.isOnline(user.uid));
		session.login("zhaoliu", "abcd");
		assertTrue(session.server.isOnline(user.uid));
	}

	@Test
	public void accountFollowsTheDepartmentsRegistrationType() throws Exception {
		// a number range: the account field shows the range and the server gives the first free number
		Activity register = openRegister();
		// A null account leaves the field to the department's own rule. For this department the
		// form shows the number range and disables the field.
		fill(register, "研发部", null, "钱七", "abcd", "abcd", 0);
		assertEquals("8000 - 8099", text(register, R.id.et_regidaccount));
		assertFalse(register.findViewById(R.id.et_regidaccount).isEnabled());
		Activity result = submit(register);
		assertEquals(result.getString(R.string.regidresult2) + "8000", text(result, R.id.tv_regidresult1));
		// The server gave out 8000, the first number of the range, and stored the user under
		// department id 3.
		assertEquals(3, session.server.store().findAccount("8000").depts.get(0).longValue());

		// a prefix: the tip names it, and an account without it is refused by the server
		register = openRegister();
		fill(register, "Sales", "sunba", "孙八", "abcd", "abcd", 0);
		// For a prefix department the tip ends with the prefix, here "s". An account starting with
		// it is accepted; one that does not gets the er1 refusal and nothing is stored.
		assertEquals(register.getString(R.string.regididtips2) + "s", text(register, R.id.tv_regidaccounttips));
		assertEquals(register.getString(R.string.regidresult2) + "sunba", text(submit(register), R.id.tv_regidresult1));
		register = openRegister();
		fill(register, "Sales", "zhouba", "周八", "abcd", "abcd", 0);
		assertEquals(register.getString(R.string.regidresult_er1), text(submit(register), R.id.tv_regidresult1));
		assertNull(session.server.store().findAccount("zhouba"));
	}

	@Test
	public void existingAccountIsRefusedWithItsReason() throws Exception {
		Activity register = openRegister();
		fill(register, "Head Office", "lisi", "Another Li", "abcd", "abcd", 0);
		Activity result = submit(register);
		assertEquals(result.getString(R.string.regidresult_er), text(result, R.id.tv_regidtitle));
		assertEquals(result.getString(R.string.regidresult_er2), text(result, R.id.tv_regidresult1));
		// The stored user keeps its original name, so a refused registration leaves the existing
		// account unchanged.
		assertEquals("李四", session.server.store().findAccount("lisi").name);

		// back on the form, another account goes through
		ServerSettingsTest.withText(result, R.string.regidback).performClick();
		assertTrue(result.isFinishing());
		((EditText) register.findViewById(R.id.et_regidaccount)).setText("lisi2");
		// Only the account is retyped; the other fields keep what fill entered before the first
		// submit.
		assertEquals(register.getString(R.string.regidresult2) + "lisi2", text(submit(register), R.id.tv_regidresult1));
	}

	@Test
	public void mismatchedSecondPasswordIsCaughtBeforeSending() throws Exception {
		Activity register = openRegister();
		fill(register, "Head Office", "zhaoliu", "赵六", "abcd", "abce", 0);
		ServerSettingsTest.withText(register, R.string.regidnext).performClick();
		// The mismatch is caught in the app: a toast appears, and after a 500 ms sleep and an
		// idle, no activity has been started and the server has no such account.
		assertEquals(register.getString(R.string.regidmsgbox5), ShadowToast.getTextOfLatestToast());
		Thread.sleep(500);
		Session.idle();
		// Reads the application's shadow, so an activity started from any context would be seen
		// here.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(session.server.store().findAccount("zhaoliu"));
	}

	/** Login screen → register button; returns the register screen once the departments are there. */
	private static Activity openRegister() throws Exception {
		Activity login = Launcher.start();
		ServerSettingsTest.withText(login, R.string.regNewAccount).performClick();
		final Activity register = Session.next(login);
		assertTrue(register instanceof Activity_Register);
		// The spinner has no adapter until the departments arrive; waiting for it keeps fill from
		// searching an empty list.
		Session.waitFor("the departments", () -> ((Spinner) register.findViewById(R.id.spn_deptlist)).getAdapter() != null);
		return register;
	}

	private static String deptNames(Activity register) {
		SpinnerAdapter a = ((Spinner) register.findViewById(R.id.spn_deptlist)).getAdapter();
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < a.getCount(); i++)
			sb.append(i > 0 ? ", " : "").append(a.getItem(i).toString().trim());
		return sb.append("]").toString();
	}

	/** Picks the department and sex and types the form; a null account leaves the field as it is. */
	private static void fill(Activity register, String dept, String account, String name, String pw1, String pw2, int sex) {
		Spinner depts = (Spinner) register.findViewById(R.id.spn_deptlist);
		// Keeps the last matching index; a missing name leaves -1 and fails the assertion.
		int index = -1;
		for (int i = 0; i < depts.getAdapter().getCount(); i++)
			if (depts.getAdapter().getItem(i).toString().trim().equals(dept))
				index = i;
		assertTrue("no department " + dept, index >= 0);
		depts.setSelection(index);
		((Spinner) register.findViewById(R.id.spn_sexlist)).setSelection(sex);
		// Idles after the selections so whatever they change in the form has happened before the
		// fields are typed.
		Session.idle();
		if (account != null)
			((EditText) register.findViewById(R.id.et_regidaccount)).setText(account);
		((EditText) register.findViewById(R.id.et_regidname)).setText(name);
		((EditText) register.findViewById(R.id.et_regidpswd1)).setText(pw1);
		((EditText) register.findViewById(R.id.et_regidpswd2)).setText(pw2);
	}

	/** Taps next and returns the result screen that the server's answer opens. */
	private static Activity submit(Activity register) throws Exception {
		ServerSettingsTest.withText(register, R.string.regidnext).performClick();
		final Intent[] next = new Intent[1];
		// The lambda stores the intent it takes, because getNextStartedActivity removes it from
		// the queue.
		Session.waitFor("the registration result", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// The intent must target Activity_RegResult before Session.start builds that activity from
		// it.
		assertEquals(Activity_RegResult.class.getName(), next[0].getComponent().getClassName());
		return Session.start(next[0]);
	}

	/** From Activity_Logining to the main screen, as Session.login does. */
	private static Activity_Main enterMain(final Activity logining) throws Exception {
		assertTrue(logining instanceof Activity_Logining);
		final Intent[] main = new Intent[1];
		Session.waitFor("the main screen", () -> (main[0] = shadowOf(logining).getNextStartedActivity()) != null);
		Activity_Main activity = (Activity_Main) Session.start(main[0]);
		// Returns only once the kernel is online and at least one user is listed, so callers can
		// read the user list at once.
		Session.waitFor("the user states", () -> App.getInstance().g_netKernel.IsOnline() && App.getInstance().g_runUserList.GetUserCount() > 0);
		return activity;
	}

	private static String text(Activity activity, int id) {
		TextView view = (TextView) activity.findViewById(id);
		assertNotNull(view);
		return view.getText().toString();
	}
}
