/*
 * Drives the expert consultation from start to finish against the server the tests share. It seeds
 * a card for a new account, then goes from the personal centre through the product pick and the
 * person pick, adding a person when the list is empty, then types and sends the question. It then
 * checks the stored order and the read-only screen that shows it. Each child screen is taken with
 * next(), and its result is handed back to the caller by hand through receiveResult. Two more
 * tests cover paging in the person list and the checks the ask screen makes before it sends
 * anything.
 */
package com.talroren.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class ConsultTest extends AppTest {

	@Test
	public void aConsultationIsAskedAndThenShown() throws Exception {
		// newAccount returns the new account's phone; the card's number and owner both derive from
		// it, so later lookups by phone find this run's card and order.
		final String phone = PersonalCentreTest.newAccount("陈一");
		Map<String, Object> card = new HashMap<String, Object>();
		card.put("cardNo", "69" + phone);
		card.put("cardTypeNo", "01");
		card.put("cardName", "尊享医疗卡");
		card.put("endDate", "2030-12-31");
		card.put("points", "100");
		card.put("ownerPhone", phone);
		// The map itself goes into the server's records, so the same object can be read after the
		// submit to see usedPoints.
		server.records("cards").add(card);

		PersonalCenterActivity centre = PersonalCentreTest.centre();
		click(centre, R.id.personal_expertConsultant);
		ConsultExpertActivity ask = next(centre);
		// The ask screen fills in the contact phone from the logged-in account.
		assertEquals(phone, text(ask, R.id.consultant_phone));

		// the package: the card's consultation product, its units below it
		click(ask, R.id.consult_prod_layout);
		final ChooseServiceProdActivity prods = next(ask);
		final ListView prodList = (ListView) prods.findViewById(R.id.prodName_list);
		// The product list fills from a reply, and its adapter stays null until then, so the wait
		// must come before any count.
		waitFor(() -> prodList.getAdapter() != null);
		assertEquals(1, prodList.getAdapter().getCount());
		// texts collects the row's visible strings in order: the product name, then its cost in
		// points, the 10 that are later taken from the card.
		assertEquals("[专家在线咨询, 10点/次]", texts(prodList.getAdapter().getView(0, null, prodList)).toString());
		ListView units = (ListView) prods.findViewById(R.id.unitName_list);
		assertEquals("[专家图文咨询]", texts(units.getAdapter().getView(0, null, units)).toString());
		assertEquals(2, units.getAdapter().getCount());
		// Confirming finishes the picker; its result intent is then fed to the ask screen under
		// code 12, after which the product name shows.
		click(prods, R.id.chooseProd_determin);
		assertTrue(prods.isFinishing());
		shadowOf(ask).receiveResult(prods.getIntent(), 12, shadowOf(prods).getResultIntent());
		assertEquals("专家在线咨询", text(ask, R.id.consultant_prodName));

		// the person: none yet, so one is added (oneself) and the list reloads
		click(ask, R.id.consult_name_layout);
		final ChooseConsultantActivity who = next(ask);
		// isSetAdapter marks that the list reply has come back; an empty list is what sends the
		// flow down the add path.
		waitFor(() -> who.isSetAdapter);
		assertEquals(0, who.list.size());
		click(who, R.id.titBtn);
		final AddConsultantActivity add = next(who);
		// Waiting for the add screen to fill in the name makes sure its form has loaded before the
		// ID number is typed.
		waitFor(() -> "陈一".equals(text(add, R.id.addconsultant_name)));
		type(add, R.id.addconsultant_idNo, "110101199202021234");
		click(add, R.id.addconsultant_saveInfo);
		waitFor(add::isFinishing);
		// Returning code 4 with no data makes the chooser reload; waiting for one entry confirms
		// that the reload happened.
		shadowOf(who).receiveResult(add.getIntent(), 4, null);
		waitFor(() -> who.list.size() == 1);
		click(who, R.id.chooseConsultant_determin);
		shadowOf(ask).receiveResult(who.getIntent(), 11, shadowOf(who).getResultIntent());
		// The chosen person shows as the name with the relation in parentheses.
		assertEquals("陈一(本人)", text(ask, R.id.consultant_name));

		final String question = "最近常常头痛，需要做哪些检查？";
		type(ask, R.id.consult_content, question);
		// The counter reads length/200; this question is 15 characters, so it shows 15/200.
		assertEquals(question.length() + "/200", text(ask, R.id.consult_content_textNum));
		click(ask, R.id.consult_commit);
		// The dialog comes only after the server replies, so the wait checks both that a dialog
		// exists and what its message says.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "提交成功，我们将尽快回复您的咨询！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(ask::isFinishing);

		// an order of kind 3 that spent the product's 10 points
		Map<String, Object> order = null;
		// Keeps the last order whose ownerPhone matches; if none matches, order stays null and the
		// next line throws.
		for (Map<String, Object> o : server.records("orders")) {
			if (phone.equals(o.get("ownerPhone"))) {
				order = o;
			}
		}
		assertEquals("3", order.get("serviceType"));
		// The server updated the seeded card map in place, so usedPoints shows the product's 10
		// points.
		assertEquals("10", card.get("usedPoints"));

		Intent show = new Intent(RuntimeEnvironment.getApplication(), ShowConsultExpertActivity.class);
		show.putExtra("name", "陈一");
		show.putExtra("phone", phone);
		show.putExtra("relationNo", String.valueOf(order.get("accountRelationId")));
		// The view screen is built directly; relationNo comes from the stored order's
		// accountRelationId.
		final ShowConsultExpertActivity seen = Robolectric.buildActivity(ShowConsultExpertActivity.class, show).setup().get();
		// Fields fill after a load, and a non-empty order number marks that the reply has arrived.
		waitFor(() -> !text(seen, R.id.consultant_orderNo).isEmpty());
		assertEquals(order.get("serviceOrderNo"), text(seen, R.id.consultant_orderNo));
		assertEquals(order.get("createTime"), text(seen, R.id.consultant_orderTime));
		assertEquals("陈一", text(seen, R.id.consultant_name));
		assertEquals(phone, text(seen, R.id.consultant_phone));
		assertEquals(question, text(seen, R.id.consult_content));
		// In view mode the question box is disabled and its counter is hidden.
		assertFalse(seen.findViewById(R.id.consult_content).isEnabled());
		assertEquals(View.GONE, seen.findViewById(R.id.consult_content_textNum).getVisibility());
	}

	@Test
	public void theTickedPersonIsReturnedAfterTheNextPageLoads() throws Exception {
		PersonalCentreTest.friends(PersonalCentreTest.newAccount("陈三"));
		// friends() seeds friend entries for the account; the first page holds ten.
		final ChooseConsultantActivity who = Robolectric.buildActivity(ChooseConsultantActivity.class).setup().get();
		waitFor(() -> who.list.size() == 10);
		ListView rows = (ListView) who.findViewById(R.id.consultant_list);
		// Ticks position 4 before the list grows; the returned map must still be that row after
		// the next page loads.
		rows.performItemClick(null, 4, 0);
		// Selecting the last row is what loads the next page, taking the list from 10 to 12.
		rows.setSelection(rows.getCount() - 1);
		waitFor(() -> who.list.size() == 12);
		click(who, R.id.chooseConsultant_determin);
		Map<?, ?> chosen = (Map<?, ?>) shadowOf(who).getResultIntent().getSerializableExtra("selectMap");
		assertEquals("朋友3", chosen.get("userName"));
	}

	@Test
	public void aConsultationLacksNothingBeforeItIsSent() throws Exception {
		PersonalCentreTest.newAccount("林二");
		final ChooseServiceProdActivity prods = Robolectric.buildActivity(ChooseServiceProdActivity.class).setup().get();
		// With no card, the product picker shows its empty view and hides the list.
		waitFor(() -> prods.findViewById(R.id.chooseprod_no).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, prods.findViewById(R.id.prodName_list).getVisibility());
		click(prods, R.id.chooseProd_determin);
		// Confirming with nothing chosen gives a toast and leaves the screen open.
		assertEquals("请选择咨询人", ShadowToast.getTextOfLatestToast());
		assertFalse(prods.isFinishing());

		ConsultExpertActivity ask = Robolectric.buildActivity(ConsultExpertActivity.class).setup().get();
		click(ask, R.id.consult_name_layout);
		// The person picker will not open until a product is chosen.
		assertNull(shadowOf(ask).getNextStartedActivity());
		assertEquals("请选择咨询套餐", ShadowToast.getTextOfLatestToast());
		// Reset so the next assertion sees the commit's own toast and not the earlier one, which
		// is still the latest.
		ShadowToast.reset();
		click(ask, R.id.consult_commit);
		assertEquals("请选择咨询套餐", ShadowToast.getTextOfLatestToast());

		HashMap<String, Object> prod = new HashMap<String, Object>();
		prod.put("serviceProdName", "专家在线咨询");
		click(ask, R.id.consult_prod_layout);
		// The product result is faked with only serviceProdName set, which is enough to pass the
		// product check.
		shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), 12, new Intent().putExtra("prodMap", prod));
		click(ask, R.id.consult_commit);
		// A shake animation marks the first missing field: after the product comes the person,
		// then the phone, then the question.
		assertNotNull(ask.findViewById(R.id.consultant_name).getAnimation());

		HashMap<String, Object> person = new HashMap<String, Object>();
		person.put("userName", "周八");
		// An empty phone gets through the person pick but fails at commit.
		person.put("phone", "");
		person.put("relationId", "朋友");
		click(ask, R.id.consult_name_layout);
		shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), 11, new Intent().putExtra("selectMap", person));
		assertEquals("周八(朋友)", text(ask, R.id.consultant_name));
		click(ask, R.id.consult_commit);
		assertNotNull(ask.findViewById(R.id.consultant_phone).getAnimation());

		// The same map is sent again, now with a phone, so only the question is still missing.
		person.put("phone", "13712345678");
		click(ask, R.id.consult_name_layout);
		shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), 11, new Intent().putExtra("selectMap", person));
		click(ask, R.id.consult_commit);
		assertNotNull(ask.findViewById(R.id.consult_content).getAnimation());
		// No alert dialog means nothing was sent.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// the question stops at 200 characters
		type(ask, R.id.consult_content, new String(new char[210]).replace('\0', '问'));
		assertEquals("200/200", text(ask, R.id.consult_content_textNum));
		assertEquals("最多输入200个字", ShadowToast.getTextOfLatestToast());
	}
}
