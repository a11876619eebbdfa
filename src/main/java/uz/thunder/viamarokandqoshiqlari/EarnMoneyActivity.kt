/*
 * Lets the user submit a phone number to a Firestore "users" document once they hold at least
 * 10000 coins, read from the "coin" key of a private shared-preferences file. onCreate loads the
 * preferences, hides the submit button if a phone number was already saved, and checks the input
 * before calling addToDatabase. A successful write stores the number in preferences, so later
 * visits hide the button; a failed write makes the button clickable again.
 */
package uz.thunder.viamarokandqoshiqlari

import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.android.synthetic.main.activity_earn_money.*

class EarnMoneyActivity : AppCompatActivity() {
    private val sharedPrefFile = "sharedpreference"
    lateinit var sharedPreferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    var a = 0

    var TAG = "earn"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earn_money)

        sharedPreferences = getSharedPreferences(sharedPrefFile, AppCompatActivity.MODE_PRIVATE)
        // The coin count is read once here and captured by the click listener, so the check below
        // uses this value for as long as the screen is open.
        val coin = sharedPreferences.getInt("coin", 0)
        editor = sharedPreferences.edit()

        ivEarnBackBtn.setOnClickListener {
            finish()
        }
        var phone = sharedPreferences.getString("phone","000")
        // "000" is the fallback when no phone key exists, so any other value means an earlier
        // write succeeded.
        if (phone!="000"){
            btnEarnPhone.visibility = View.GONE
            etEarnPhone.setText(phone)
        }
        btnEarnPhone.setOnClickListener {
            if (coin < 10000) {
                Toast.makeText(this, "Tangalar yetarlimas", Toast.LENGTH_LONG).show()
            } else{
                // The entered number becomes a Firestore document ID, and '/' would split it into
                // path segments.
                if (etEarnPhone.text.length<6 || etEarnPhone.text.contains('/')){
                    Toast.makeText(this,"Noto'gri raqam",Toast.LENGTH_LONG).show()
                }else {
                    addToDatabase(coin)
                }
            }
        }
    }

    // Writes the coin count into a document named by the entered number; merge keeps any other
    // fields already in that document.
    fun addToDatabase(coin: Int) {
        Toast.makeText(this, "Raqamingiz serverga kiritilmoqda", Toast.LENGTH_LONG).show()
        // Blocks repeat taps while the write is pending, and only the failure listener turns
        // clicks back on.
        btnEarnPhone.isClickable = false
        val user: MutableMap<String, Int> = HashMap()
        user["coinViaMarokand"] = coin
        FirebaseFirestore.getInstance().collection("users").document(etEarnPhone.text.toString())
            .set(user, SetOptions.merge())
            .addOnSuccessListener {
                Log.d(
                    TAG,
                    "DocumentSnapshot successfully written!"
                )
                Toast.makeText(this, "Raqamingiz kiritildi", Toast.LENGTH_LONG).show()
                // Saving the number here is what makes onCreate hide the button on later visits.
                editor.putString("phone",etEarnPhone.text.toString())
                editor.apply()
                editor.commit()
                btnEarnPhone.visibility = View.GONE
            }
            .addOnFailureListener { e ->
                Log.w(
                    TAG,
                    "Error writing document",
                    e
                )
                Toast.makeText(this, "Raqamingiz kiritilishida xatolik yuz berdi", Toast.LENGTH_LONG)
                    .show()
                btnEarnPhone.isClickable = true
            }

    }
}
