/*
 * Drives the earn-money screen the way a user would, opening it from the main screen and
 * submitting a phone number, then checks the toast, the Firestore "users" collection and the saved
 * state on a later visit.
 */
package uz.thunder.viamarokandqoshiqlari

import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class EarnMoneyActivityTest : AppTest() {

    /**
     * Builds the activity from the intent that the main screen actually started, so the navigation
     * from the main screen is tested too.
     */
    private fun startEarn(): EarnMoneyActivity {
        val main = startMain()
        main.findViewById<View>(R.id.llEarnMoney).performClick()
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(EarnMoneyActivity::class.java, intent).setup().get()
    }

    private fun send(activity: EarnMoneyActivity, phone: String) {
        activity.findViewById<EditText>(R.id.etEarnPhone).setText(phone)
        activity.findViewById<View>(R.id.btnEarnPhone).performClick()
        idle()
    }

    @Test
    fun payoutIsRefusedWithFewCoinsOrAWrongPhone() {
        send(startEarn(), "998901234567")
        assertEquals("Tangalar yetarlimas", ShadowToast.getTextOfLatestToast())
        // Coins are raised here so the later refusals can only come from the phone check.
        prefs.edit().putInt("coin", 10000).commit()
        send(startEarn(), "12345")
        assertEquals("Noto'gri raqam", ShadowToast.getTextOfLatestToast())
        send(startEarn(), "998901/other/2345")
        assertEquals("Noto'gri raqam", ShadowToast.getTextOfLatestToast())
        // No refused request may write a document.
        assertTrue(users.isEmpty())
    }

    @Test
    fun payoutWritesTheCoinsThenKeepsThePhone() {
        // firstTime keeps the main start from resetting the stored coins, as the later-start test
        // in MainActivityTest shows with 300.
        prefs.edit().putInt("firstTime", 1).putInt("coin", 10000).commit()
        val activity = startEarn()
        send(activity, "998901234567")
        assertEquals(10000, users["998901234567"]!!["coinViaMarokand"])
        assertEquals("Raqamingiz kiritildi", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnEarnPhone).visibility)
        // A new instance shows the stored phone and keeps the button hidden.
        val again = startEarn()
        assertEquals("998901234567", again.findViewById<EditText>(R.id.etEarnPhone).text.toString())
        assertEquals(View.GONE, again.findViewById<View>(R.id.btnEarnPhone).visibility)
        again.findViewById<View>(R.id.ivEarnBackBtn).performClick()
        assertTrue(again.isFinishing)
    }
}
