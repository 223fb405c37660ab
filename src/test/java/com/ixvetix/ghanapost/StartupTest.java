/*
 * Walks the first-run flow through Robolectric: splash routing, the language picker, the phone
 * number screen, the code check, the profile form and the account page. Each screen's next step is
 * read from the intent it started and fed into the next activity. Server round trips are awaited
 * with waitFor, while checks a screen makes on its own are asserted at once. The server is set up
 * again before each test and holds the SMS codes and profiles that the tests read back.
 */
package com.ixvetix.ghanapost;

import static com.ixvetix.ghanapost.TestSupport.PHONE;
import static com.ixvetix.ghanapost.TestSupport.app;
import static com.ixvetix.ghanapost.TestSupport.dialogMessage;
import static com.ixvetix.ghanapost.TestSupport.nextStarted;
import static com.ixvetix.ghanapost.TestSupport.server;
import static com.ixvetix.ghanapost.TestSupport.text;
import static com.ixvetix.ghanapost.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvetix.ghanapost.Activities.ChooseLanguage;
import com.ixvetix.ghanapost.Activities.ConfirmTelephoneCode;
import com.ixvetix.ghanapost.Activities.MainActivity;
import com.ixvetix.ghanapost.Activities.SplashPage;
import com.ixvetix.ghanapost.Activities.UserAccountPage;
import com.ixvetix.ghanapost.Activities.UserLogin;
import com.ixvetix.ghanapost.Activities.UserLoginTelephone;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.Const;
import com.ixvetix.ghanapost.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Start-up, language and sign-in screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void serverUp() throws Exception {
        TestSupport.freshServer();
    }

    @Test
    public void splashRoutesFirstRunToTheLanguagePickerElseToTheMainScreen() {
        // With no language stored, the splash starts the language picker and finishes itself.
        SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        assertEquals(ChooseLanguage.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Once a language code is stored, the splash goes straight to the main screen.
        AppSharedPreferences.put(app(), "en", Const.UserLanguageCode);
        splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void choosingFrenchStoresItAndTheLoginScreenIsInFrench() {
        ChooseLanguage choose = Robolectric.buildActivity(ChooseLanguage.class).setup().get();
        ListView list = choose.findViewById(R.id.CountryListView);
        // Row 2 of the language list stores fr, and the next screen, built from the picker's
        // intent, shows its prompt in French.
        shadowOf(list).performItemClick(2);
        assertEquals("fr", AppSharedPreferences.get(app(), "", Const.UserLanguageCode));
        Intent next = nextStarted(choose);
        assertEquals(UserLoginTelephone.class.getName(), next.getComponent().getClassName());
        UserLoginTelephone login = Robolectric.buildActivity(UserLoginTelephone.class, next).setup().get();
        assertEquals("Saisissez votre numéro de téléphone", text(login, R.id.textview_telephone_prompt));
    }

    @Test
    public void emptyNumberIsRefusedAndAGoodOneReachesTheCodeCheck() {
        UserLoginTelephone login = Robolectric.buildActivity(UserLoginTelephone.class).setup().get();
        // An empty number is refused on the device, and the dialog is checked with no wait.
        login.findViewById(R.id.btnSendCode).performClick();
        assertEquals(app().getString(R.string.invalid_telephone), dialogMessage());

        ((EditText) login.findViewById(R.id.editTelephone)).setText("0201112223");
        login.findViewById(R.id.btnSendCode).performClick();
        // A valid number goes to the server first, and the code screen starts only after the
        // reply, hence the wait.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = nextStarted(login);
        assertEquals(ConfirmTelephoneCode.class.getName(), next.getComponent().getClassName());
        // The server holds a 4-character code for this number and none for the empty one, so the
        // refused try never reached it.
        assertEquals(4, server().smsCode("0201112223").length());
        assertNull(server().smsCode(""));
        ConfirmTelephoneCode confirm = Robolectric.buildActivity(ConfirmTelephoneCode.class, next).setup().get();
        // The code screen gets the number through the intent and shows it in its message.
        assertTrue(text(confirm, R.id.textview_confirm_code_msg).contains("0201112223"));
    }

    @Test
    public void codeCheckThenProfileRegistersTheUser() throws Exception {
        // With no intent, the code screen takes the number from UserTelephone.
        AppSharedPreferences.put(app(), PHONE, Const.UserTelephone);
        ConfirmTelephoneCode confirm = Robolectric.buildActivity(ConfirmTelephoneCode.class).setup().get();
        EditText code = confirm.findViewById(R.id.editText_confirm_code);

        // A second request within the minute is refused by the server.
        confirm.findViewById(R.id.button_send_code_again).performClick();
        waitFor(() -> server().smsCode(PHONE) != null);
        // The second request comes right after the first succeeded, so the refusal arrives as a
        // dialog saying how long to wait.
        confirm.findViewById(R.id.button_send_code_again).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertTrue(dialogMessage().startsWith("A code was sent a moment ago. Try again in "));
        // The refusal is dismissed, and the code from the first request is kept for the checks
        // below.
        ShadowDialog.getLatestDialog().dismiss();
        String sent = server().smsCode(PHONE);

        // A 3-digit entry is rejected without a wait, so its length is checked on the device
        // against the 4-character codes.
        code.setText("123");
        confirm.findViewById(R.id.button_verify_code).performClick();
        assertEquals(app().getString(R.string.prompt_code_verification_fail), dialogMessage());

        // A 4-digit code unlike the real one is used: 1111 if the real one is 0000, otherwise
        // 0000. The server turns it down, so its message is awaited.
        code.setText(sent.equals("0000") ? "1111" : "0000");
        confirm.findViewById(R.id.button_verify_code).performClick();
        waitFor(() -> app().getString(R.string.invalid_code_msg_prompt).equals(dialogMessage()));

        // The right code finishes the screen and opens the profile form. The missing FirstName
        // extra shows this number had no profile on the server.
        code.setText(sent);
        confirm.findViewById(R.id.button_verify_code).performClick();
        waitFor(confirm::isFinishing);
        Intent next = nextStarted(confirm);
        assertEquals(UserLogin.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringExtra("FirstName"));

        UserLogin profile = Robolectric.buildActivity(UserLogin.class, next).setup().get();
        ((EditText) profile.findViewById(R.id.editFirstName)).setText("Kofi");
        ((EditText) profile.findViewById(R.id.editLastName)).setText("Boateng");
        ((EditText) profile.findViewById(R.id.editGender)).setText("Male");
        // Saving starts the main screen and marks the user registered at once. The profile reaches
        // the server afterwards, so that part is awaited.
        profile.findViewById(R.id.btnSaveProfile).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
        assertTrue(Utils.isUserRegistered(app()));
        waitFor(() -> server().profiles.containsKey(PHONE));
        assertEquals("Boateng", server().profiles.get(PHONE).getString("LastName"));
    }

    @Test
    public void emptyNamesAreRefused() {
        AppSharedPreferences.put(app(), PHONE, Const.UserTelephone);
        UserLogin profile = Robolectric.buildActivity(UserLogin.class).setup().get();
        // With every field empty, saving shows names_required and the user stays unregistered.
        profile.findViewById(R.id.btnSaveProfile).performClick();
        assertEquals(app().getString(R.string.names_required), dialogMessage());
        assertTrue(!Utils.isUserRegistered(app()));
    }

    @Test
    public void returningNumberGetsItsProfileFilledIn() throws Exception {
        // registerUser gives PHONE a server profile, and copying it under a second number makes
        // that number a returning one.
        TestSupport.registerUser();
        String phone = "0559998887";
        server().profiles.put(phone, server().profiles.get(PHONE));
        AppSharedPreferences.put(app(), phone, Const.UserTelephone);
        ConfirmTelephoneCode confirm = Robolectric.buildActivity(ConfirmTelephoneCode.class).setup().get();
        confirm.findViewById(R.id.button_send_code_again).performClick();
        waitFor(() -> server().smsCode(phone) != null);
        ((EditText) confirm.findViewById(R.id.editText_confirm_code)).setText(server().smsCode(phone));
        confirm.findViewById(R.id.button_verify_code).performClick();
        waitFor(confirm::isFinishing);
        // The form is filled from the profile the server returned after the code check.
        UserLogin profile = Robolectric.buildActivity(UserLogin.class, nextStarted(confirm)).setup().get();
        assertEquals("Ama", text(profile, R.id.editFirstName));
        assertEquals("1990-01-01", text(profile, R.id.editDateOfBirth));
    }

    @Test
    public void accountPageShowsTheUserOrOffersRegistration() throws Exception {
        // Before registration the page shows not_registered, and its register button starts the
        // phone number screen.
        UserAccountPage page = Robolectric.buildActivity(UserAccountPage.class).setup().get();
        assertEquals(app().getString(R.string.not_registered), text(page, R.id.accountName));
        page.findViewById(R.id.btnRegister).performClick();
        assertEquals(UserLoginTelephone.class.getName(), nextStarted(page).getComponent().getClassName());

        TestSupport.registerUser();
        // After registerUser, a new page shows the full name and number and hides the register
        // button.
        page = Robolectric.buildActivity(UserAccountPage.class).setup().get();
        assertEquals("Ama Mensah", text(page, R.id.accountName));
        assertEquals(PHONE, text(page, R.id.accountTelephone));
        assertEquals(android.view.View.GONE, page.findViewById(R.id.btnRegister).getVisibility());
    }
}
