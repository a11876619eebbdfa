/*
 * Shows a fixed song list with a bottom now-playing bar, drives a separate music service through
 * start intents, and keeps a coin balance that grows when ads are shown. onCreate sets up the ad
 * SDKs, the banner, the list and the click handlers. It then reads or seeds the coin balance from
 * shared preferences and pushes it to Firestore. While the activity is started, playback changes
 * come back from the service as EventBus events; each event, and each resume, rereads the
 * service's current index to refresh the bottom bar. Every refresh bumps a counter, and from the
 * sixth on an interstitial is tried, Unity first and AdMob second.
 */
package uz.thunder.viamarokandqoshiqlari

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.firebase.firestore.FirebaseFirestore
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : AppCompatActivity() {

    /**
     * Backing list handed to the adapter by reference; it is created empty and filled later by
     * populaterecyclerview, so the adapter must be notified after filling.
     */
    lateinit var list: ArrayList<MusicItem>
    lateinit var adapter: MusicAdapter
    var unityGameID = "YOUR_UNITY_GAME_ID"
    var testMode = false
    lateinit var tvBottomMusician: TextView
    lateinit var mAdView: AdView
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Assigned in initialCoin and reused by addCoin, so initialCoin has to run before any coin is
     * added.
     */
    lateinit var editor: SharedPreferences.Editor
    private val sharedPrefFile = "sharedpreference"
    /**
     * Stored flag read from preferences: 0 means the coin balance has never been seeded, 1 means
     * it has.
     */
    var firstTime = 0
    /**
     * Counts bottom-bar refreshes since the last ad was actually shown; showAd resets it only when
     * an ad is displayed.
     */
    var adCounter = 0
    /**
     * The same placement id is used both to check readiness and to request the next load.
     */
    var placementInterstitialId = "video"
    private lateinit var mInterstitialAd: InterstitialAd

    /**
     * Every callback is empty, so no Unity event reaches the activity; readiness is instead polled
     * with UnityAds.isReady in showAd and onBackPressed.
     */
    class UnityAdsListener : IUnityAdsListener {
        override fun onUnityAdsFinish(placementId: String?, result: UnityAds.FinishState?) {
        }

        override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
        }

        override fun onUnityAdsStart(placementId: String?) {
        }

        override fun onUnityAdsReady(placementId: String?) {
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        MobileAds.initialize(this) {}

        UnityAds.initialize(this, unityGameID, UnityAdsListener(), testMode)



        this.mInterstitialAd = InterstitialAd(this)
        mAdView = findViewById(R.id.adView)
        val extras = Bundle()
        // These extras go only into the banner request built below; the interstitial requests use
        // a plain builder and carry no content rating.
        extras.putString("max_ad_content_rating", "G")

        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        // Reloading on close keeps a fresh interstitial queued, so a later showAd or back press
        // can find isLoaded true again.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }


        val adRequest = AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            .build()

        mAdView.loadAd(adRequest)
        list = ArrayList()
        // The adapter gets the fragment manager and this activity alongside the list it will
        // display.
        adapter = MusicAdapter(supportFragmentManager, this, list)
        rvMain.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvMain.adapter = adapter
        // Must run before updateCoinDatabase and any addCoin call, because it assigns the
        // sharedPreferences and editor properties those methods read.
        initialCoin()
        ic_pause_1.setOnClickListener {
            playbtn()
        }
        ic_skip_main.setOnClickListener {
            nextbtn()
        }
        rlMain.setOnClickListener {
            // Opens the MusicFrag screen through the support fragment manager with the argument
            // 10.
            MusicFrag.display(this.supportFragmentManager, 10)
        }
        ivIcon.setOnClickListener {
            val intent = Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "https://site.example/home"
                )
            )
            startActivity(intent)
        }

        llEarnMoney.setOnClickListener {
            val intent = Intent(this, EarnMoneyActivity::class.java)
            startActivity(intent)
        }

        ivIconTelegram.setOnClickListener {
            val intent = Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "https://chat.example/channel"
                )
            )
            startActivity(intent)
        }


        populaterecyclerview()
        // Runs after initialCoin so the balance it sends is the one just read or seeded.
        updateCoinDatabase()

    }

    fun initialCoin() {
        sharedPreferences = getSharedPreferences(sharedPrefFile, MODE_PRIVATE)
        editor = sharedPreferences.edit()
        firstTime = sharedPreferences.getInt("firstTime", 0)

        // First launch: seeds 100 coins and sets the flag to 1, so later launches take the else
        // branch and only display the stored balance.
        if (firstTime == 0) {
            editor.putInt("coin", 100)
            editor.putInt("firstTime", 1)
            editor.apply()
            editor.commit()
        } else {
            val coins = sharedPreferences.getInt("coin", 0)
            tvCoinMain.text = coins.toString()
        }

    }

    fun addCoin(coin: Int) {
        // Read, add, write: with 100 stored, addCoin(50) saves and shows 150.
        var coins = sharedPreferences.getInt("coin", 0)
        coins += coin
        editor.putInt("coin", coins)
        editor.apply()
        editor.commit()
        tvCoinMain.text = coins.toString()
    }


    /**
     * Appends to the list without clearing it, so it is meant to run once; a second call would
     * duplicate every song.
     */
    fun populaterecyclerview() {
        list.add(
            MusicItem(
                "Sevgi",
                "VIA Marokand",
                "03:27",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Yakkasaroy",
                "VIA Marokand",
                "03:07",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Shokoladim",
                "VIA Marokand",
                "03:14",
                R.drawable.viamarokand
            )
        )

        list.add(
            MusicItem(
                "Tanimadingmi",
                "VIA Marokand & Bojalar",
                "03:12",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Popuri",
                "VIA Marokand",
                "05:27",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Bom bom",
                "VIA Marokand",
                "02:37",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Sevgi shahrida",
                "VIA Marokand",
                "02:59",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Million",
                "VIA Marokand",
                "02:58",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Limonaria",
                "VIA Marokand",
                "02:58",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Meni dadam kapitan",
                "VIA Marokand",
                "03:23",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Salom muhabbat",
                "VIA Marokand",
                "03:33",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Boychechak",
                "VIA Marokand",
                "03:02",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Alfa beta",
                "VIA Marokand",
                "03:28",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Hamma harakatda",
                "VIA Marokand",
                "03:25",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Tarnov",
                "VIA Marokand",
                "03:21",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Torimning siri",
                "VIA Marokand",
                "03:17",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Malikam",
                "VIA Marokand",
                "03:41",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Dubai",
                "VIA Marokand",
                "02:41",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Onamni ko'rmadim",
                "VIA Marokand",
                "03:51",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Toshkentchasiga",
                "VIA Marokand",
                "02:29",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Turist",
                "VIA Marokand",
                "03:19",
                R.drawable.viamarokand
            )
        )
        list.add(
            MusicItem(
                "Jiyda gullaganda",
                "VIA Marokand & Sanjar Halikov",
                "02:10",
                R.drawable.viamarokand
            )
        )

        // Needed because the adapter was attached while the list was still empty.
        adapter.notifyDataSetChanged()
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the views can be touched directly;
     * events only arrive between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MusicPlayerService.MessageEventMain) {
        setBottom()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MusicPlayerService.MessageStop) {
        // Only swaps the icon back to play; the rotation on the cover image is left as it is until
        // the next setBottom.
        ic_pause_1.setImageResource(R.drawable.ic_play_button_1)
    }

    fun nextbtn() {
        // Pulses the button for 700 ms, then asks the service to skip by sending the action "next"
        // in a start intent.
        YoYo.with(Techniques.Pulse).duration(700).playOn(findViewById<ImageView>(R.id.ic_skip_main))
        val intent = Intent(this, MusicPlayerService::class.java)
        intent.putExtra("action", "next")
        startService(intent)
    }

    fun playbtn() {
        YoYo.with(Techniques.Pulse).duration(700).playOn(findViewById<ImageView>(R.id.ic_pause_1))
        val intent = Intent(this, MusicPlayerService::class.java)
        intent.putExtra("action", "play")
        startService(intent)
    }

    fun setBottom() {
        // Reads the same index from three service arrays, so those arrays must stay aligned and
        // the index valid for all of them.
        tvBottomMainMusician.text = MusicPlayerService.musicians[MusicPlayerService.index]
        tvBottomMainMusic.text = MusicPlayerService.musicnames[MusicPlayerService.index]
        ivBottomMusician.setImageResource(MusicPlayerService.images[MusicPlayerService.index])
        animation()
        // An ad is tried once the bottom bar has been refreshed six times
        adCounter += 1
        if (adCounter >= 6) {
            showAd()
        }

    }


    /**
     * Example: if no ad is ready on the sixth refresh, adCounter stays at 6 and the seventh
     * refresh (counter 7) tries again, until one ad shows and resets it to 0.
     */
    fun showAd() {
        // A ready Unity ad wins and pays 100 coins, then a new load is requested; only otherwise
        // is the AdMob interstitial tried, paying 50 and relying on its close listener to reload.
        if (UnityAds.isReady(placementInterstitialId)) {
            UnityAds.show(this)
            addCoin(100)
            adCounter = 0
            UnityAds.load(placementInterstitialId)
        } else {
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
                addCoin(50)
                adCounter = 0
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.")
            }
        }
    }

    fun animation() {
        try {
            // A playing state of 1 shows the pause icon and spins the cover; any other value shows
            // the play icon and stops the spin.
            if (MusicPlayerService.playingState() == 1) {
                ic_pause_1.setImageResource(R.drawable.ic_pause_1)
                ivBottomMusician.startAnimation(
                    AnimationUtils.loadAnimation(
                        applicationContext,
                        R.anim.rotation
                    )
                )

            } else {
                ic_pause_1.setImageResource(R.drawable.ic_play_button_1)
                ivBottomMusician.clearAnimation()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Refreshes from the service's static state on every return to the screen, so this also
     * advances the ad counter.
     */
    override fun onResume() {
        super.onResume()
        setBottom()
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and removed in onStop, so events are delivered only while the
        // activity is visible.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()

    }

    /**
     * Tries to show an ad without touching coins or adCounter, then proceeds with the normal back
     * handling at once.
     */
    override fun onBackPressed() {
        if (UnityAds.isReady(placementInterstitialId)) {
            UnityAds.show(this)
        } else {
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            }
        }
        super.onBackPressed()
    }

    fun updateCoinDatabase() {
        // Uses "000" as the marker for no stored phone; only when a real phone is present does it
        // write the local coin count to the field coinViaMarokand of that user's document, and
        // Firestore update fails if the document does not exist.
        val phone = sharedPreferences.getString("phone", "000")
        val coin = sharedPreferences.getInt("coin", 0)
        if (phone != "000" && phone != null) {
            val database = FirebaseFirestore.getInstance()
            database.collection("users").document(phone).update("coinViaMarokand", coin)
                .addOnSuccessListener {
                }
                .addOnFailureListener {
                }
        }

    }

}
