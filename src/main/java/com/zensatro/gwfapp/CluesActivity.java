/*
 * Shows the four lifelines of one game (clue, eraser, revealer, jumbler), marks those already
 * used, and lets the guesser spend coins on the rest or resign. onCreate reads the game id,
 * guesser id and serial number from the intent, then requests the lifeline status. parseResponse
 * recounts the used lifelines, shows their answers and fades their icons with toTransparency. A
 * click on an unused lifeline, under the cap of three and with enough cached coins, posts to that
 * lifeline's endpoint. On a success code the status is requested again and the price is taken from
 * the stored coin balance: eraser 1, revealer 2, jumbler 3, clue free.
 */
package com.zensatro.gwfapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zensatro.listeners.JsonObjectResponse;
import com.zensatro.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class CluesActivity extends Activity implements View.OnClickListener {
    private ImageView eraserIcon, revealerIcon, jumblerIcon, clueIcon;
    LinearLayout eraser_layout, revealer_layout, jumbler_layout, clue_layout, coins_layout;
    private TextView jumblerAns, revealerAns, eraserAns, clueAns, getMore, lifelinesused;
    private String guesserFacebookId;
    private int gameId;
    private String TAG;
    /**
     * The used flags are set true by the status parsers and never cleared, so a lifeline once
     * shown as used stays blocked on this screen. isProgressbar records whether this screen has a
     * progress dialog up.
     */
    private boolean isJumblerUsed, isClueUsed, isRevealerUsed, isEraserUsed, isProgressbar;
    /**
     * Cached copy of the COINS_VALUE preference that onClick checks prices against; onCreate and
     * deductCoins refresh it.
     */
    int currentcoinsCount;
    /**
     * Number of used lifelines from the latest status response; 3 is the cap checked before any
     * new lifeline request and before the revealer is counted.
     */
    private int numberOfCluesUsed = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.chooselifelines);
        Intent intent = getIntent();
        // Missing extras default to game 0 and serial number 0, and the guesser id stays null.
        gameId = intent.getIntExtra("gameId", 0);
        guesserFacebookId = intent.getStringExtra("guesserFacebookId");
        int serialNum = intent.getIntExtra("serialNo", 0);
        initView();
        TextView resign = (TextView) findViewById(R.id.resign);
        resign.setVisibility(View.VISIBLE);
        resign.setOnClickListener(this);
        // The initial request passes a null type, so its response goes to parseResponse and not to
        // the coin-deducting branch.
        getLifeLinestatus("http://api.zensatro.example/ZensaTro/mobile/lifeline/status", null);
        View back_btn = findViewById(R.id.back_button_view);
        back_btn.setOnClickListener(this);
        coins_layout = (LinearLayout) findViewById(R.id.coins_layout);
        clue_layout.setOnClickListener(this);
        eraser_layout.setOnClickListener(this);
        revealer_layout.setOnClickListener(this);
        jumbler_layout.setOnClickListener(this);
        getMore.setOnClickListener(this);

        System.out.println("Serial Number" + serialNum);
        Log.d("getSerialNum", "" + serialNum);
        isProgressbar = false;

        // The eraser is no longer available late in the game
        if (serialNum > 16) {
            System.out.println("This loop is entered");
            // setClickable(false) holds only because it runs after setOnClickListener, which makes
            // a view clickable again; swapping the order would leave the eraser tappable. Example:
            // serialNo 17 disables it, 16 does not.
            eraser_layout.setClickable(false);
            eraserIcon.setImageBitmap(toTransparency(BitmapFactory.decodeResource(getResources(),
                    R.drawable.eraser_icon1), 0xFFFFFFFF, false));
        }
        Common.addCoinsView(coins_layout, CluesActivity.this);
        // A missing preference gives 0 coins, so every paid lifeline then shows the
        // not-enough-coins alert.
        currentcoinsCount = Integer.parseInt(Common.loadPref(getApplicationContext(), Common.COINS_VALUE, "0"));

        Log.d("presentCoinsCount:::", "currentcoinsCount" + String.valueOf(currentcoinsCount));
        super.onCreate(savedInstanceState);

    }

    /**
     * Looks up the views the other methods share and hides all four answer texts until a status
     * response marks a lifeline as used.
     */
    private void initView() {
        clueIcon = (ImageView) findViewById(R.id.clueicon);
        eraserIcon = (ImageView) findViewById(R.id.erasericon);
        revealerIcon = (ImageView) findViewById(R.id.revealericon);
        jumblerIcon = (ImageView) findViewById(R.id.jumblericon);
        clueAns = (TextView) findViewById(R.id.clueans);
        eraserAns = (TextView) findViewById(R.id.eraserans);
        revealerAns = (TextView) findViewById(R.id.revealerans);
        jumblerAns = (TextView) findViewById(R.id.jumblerans);
        clue_layout = (LinearLayout) findViewById(R.id.cluelayout);
        eraser_layout = (LinearLayout) findViewById(R.id.eraserlayout);
        revealer_layout = (LinearLayout) findViewById(R.id.revealerlayout);
        jumbler_layout = (LinearLayout) findViewById(R.id.jumblerlayout);
        getMore = (TextView) findViewById(R.id.getmoretext);
        View cancel_btn = findViewById(R.id.cancel);
        cancel_btn.setOnClickListener(this);

        clueAns.setVisibility(View.GONE);
        eraserAns.setVisibility(View.GONE);
        jumblerAns.setVisibility(View.GONE);
        revealerAns.setVisibility(View.GONE);
    }

    // A null type requests the overall lifeline status; otherwise the named lifeline is used
    private void getLifeLinestatus(final String url, final String type) {
        // The status request and each lifeline request send the same body: gameId as a string and
        // the guesser id from the intent. Offline, only an alert is shown.
        if (MyApplication.getInstance().isOnline(CluesActivity.this)) {
            // Keeps a second dialog from being shown while one is up; the response handler stops
            // the dialog and clears the flag before any follow-up request starts.
            if (!isProgressbar) {
                Common.displayProgress(CluesActivity.this);
                isProgressbar = true;
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("gameId", Integer.toString(gameId));
                obj.put("guesserFacebookId", guesserFacebookId);

                Common.jsonObjectRquest(url, obj, new JsonObjectResponse() {
                    @Override
                    public void response(String result, boolean isSucces) {
                        Common.stopProgressDialog();
                        isProgressbar = false;
                        System.out.println("response" + result);
                        // A status response only redraws the screen. A lifeline response first
                        // asks for a fresh status through eachLifelineStatus, then deducts the
                        // price if the error code equals the success code.
                        if (type == null) {
                            parseResponse(result);
                        } else {
                            eachLifelineStatus(type, result);
                            JSONObject json;
                            try {
                                json = new JSONObject(result);
                                if (json.getString("errorCode").equalsIgnoreCase(Common.RESPONSE_SUCESS)) {
                                    if (type.equalsIgnoreCase("eraser")) {
                                        // Prices here must match the thresholds in onClick: eraser
                                        // 1, revealer 2, jumbler 3. The clue has no branch and
                                        // costs nothing. The eraser also sets the application-wide
                                        // isEraserUsed flag.
                                        deductCoins(1);
                                        MyApplication.isEraserUsed = true;
                                    } else if (type.equalsIgnoreCase("revealer")) {
                                        deductCoins(2);
                                    } else if (type.equalsIgnoreCase("jumbler")) {
                                        deductCoins(3);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            } catch (JSONException e) {

                e.printStackTrace();
            }

        } else {
            Common.displayAlertDialog(CluesActivity.this, getString(R.string.offline));
        }

    }

    /**
     * Works from the stored balance, not the cached count: with 5 coins saved, deductCoins(2)
     * saves "3", sets currentcoinsCount to 3 and rebuilds the coin view.
     */
    private void deductCoins(int deductcoins) {
        int coins = Integer.parseInt(Common.loadPref(getApplicationContext(), Common.COINS_VALUE, "0"));
        coins = coins - deductcoins;
        currentcoinsCount = coins;
        Common.savePref(CluesActivity.this, Common.COINS_VALUE, String.valueOf(coins));
        // The layout is emptied first so that addCoinsView draws the coin view afresh from the
        // newly saved value.
        coins_layout.removeAllViews();
        Common.addCoinsView(coins_layout, CluesActivity.this);
    }

    private void parseResponse(String result) {
        // The count is rebuilt from zero on each status response, while the used flags only ever
        // turn true.
        numberOfCluesUsed = 0;
        try {
            JSONObject json = new JSONObject(result);

            // Order matters: the revealer parser runs last and is skipped once the first three
            // have brought the count to 3. Example: clue, eraser, jumbler and revealer all 1 gives
            // a count of 3 and a hidden revealer answer. Each parser catches its own
            // JSONException, so a missing key skips only that lifeline.
            parsingClueStatus(json);
            parsingEraserStatus(json);
            parsingJumbledStatus(json);
            parsingrevealedQuestionStatus(json);

            // Used lifelines get a faded icon: toTransparency with white turns each pixel white,
            // with an alpha equal to its average brightness.
            if (isClueUsed) {
                clueIcon.setImageBitmap(toTransparency(BitmapFactory.decodeResource(getResources(),
                        R.drawable.clue_icon1), 0xFFFFFFFF, false));
            }
            if (isEraserUsed) {
                eraserIcon.setImageBitmap(toTransparency(BitmapFactory.decodeResource(getResources(),
                        R.drawable.eraser_icon1), 0xFFFFFFFF, false));
            }
            if (isJumblerUsed) {
                jumblerIcon.setImageBitmap(toTransparency(BitmapFactory.decodeResource(getResources(),
                        R.drawable.jmbler_icon1), 0xFFFFFFFF, false));
            }
            if (isRevealerUsed) {
                revealerIcon.setImageBitmap(toTransparency(BitmapFactory.decodeResource(getResources(),
                        R.drawable.ravelear_icon1), 0xFFFFFFFF, false));

            }

            System.out.println("numberOfCluesUsed" + numberOfCluesUsed);

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    private void parsingClueStatus(JSONObject json) {
        try {
            // "<null>", "No Data Found" and "null", in any case, all mean the clue has no answer
            // yet, so placeholder text is shown in their place.
            if (json.getInt("clue") == 1) {
                isClueUsed = true;
                numberOfCluesUsed++;
                if (json.getString("clueResponse").equalsIgnoreCase("<null>") || json.getString("clueResponse").equalsIgnoreCase("No Data Found")
                        || json.getString("clueResponse").equalsIgnoreCase("null")) {
                    clueAns.setText("Awaiting Response");
                } else {
                    clueAns.setText(json.getString("clueResponse"));
                }

                clueAns.setVisibility(View.VISIBLE);
            } else {
                clueAns.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parsingEraserStatus(JSONObject json) {
        try {
            if (json.getInt("eraser") == 1) {
                isEraserUsed = true;
                numberOfCluesUsed++;
                eraserAns.setVisibility(View.VISIBLE);
            } else {
                eraserAns.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parsingJumbledStatus(JSONObject json) {
        try {
            if (json.getInt("jumbler") == 1) {
                isJumblerUsed = true;
                numberOfCluesUsed++;
                // A literal "null" keeps whatever text the view already held, and the view is
                // still made visible.
                if (!json.getString("jumbledQuestion").equalsIgnoreCase("null"))
                    jumblerAns.setText(json.getString("jumbledQuestion"));
                jumblerAns.setVisibility(View.VISIBLE);
            } else {
                jumblerAns.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parsingrevealedQuestionStatus(JSONObject json) {
        try {
            // A revealer marked 1 is ignored when three lifelines are already counted, so it is
            // neither flagged as used nor faded.
            if (json.getInt("revealer") == 1 && numberOfCluesUsed != 3) {
                isRevealerUsed = true;
                numberOfCluesUsed++;
                if (!json.getString("revealedQuestion").equalsIgnoreCase("null"))
                    revealerAns.setText(json.getString("revealedQuestion"));
                revealerAns.setVisibility(View.VISIBLE);
            } else {
                revealerAns.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paid lifelines check the cached coins first, so a lack of coins shows the alert even for a
     * lifeline already used. Only then do the used flag and the cap of 3 apply, and they fail
     * silently. Example: with 2 coins, the jumbler shows the alert, while the revealer posts its
     * request if it is unused and under the cap.
     */
    @Override
    public void onClick(View v) {
        System.out.println("numberOfCluesUsed" + numberOfCluesUsed);
        Log.d("presentCoinsCount:::", "" + currentcoinsCount);
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.getmoretext:
                FlurryAgent.logEvent("GetMoreButtoninChooselifelineClicked");
                Intent myIntent = new Intent(CluesActivity.this, GetMoreCoinsActivity.class);
                startActivity(myIntent);

                break;
            case R.id.cluelayout:
                FlurryAgent.logEvent("FreeClueClicked");
                // The clue skips the coin check because it costs nothing.
                if (!isClueUsed) {
                    if (numberOfCluesUsed != 3) {
                        getLifeLinestatus("http://api.zensatro.example/ZensaTro/mobile/lifeline/clue", "clue");
                    }
                }

                break;
            case R.id.eraserlayout:
                FlurryAgent.logEvent("EaraserClueClicked");
                if (currentcoinsCount >= 1) {
                    if (!isEraserUsed) {
                        if (numberOfCluesUsed != 3) {
                            getLifeLinestatus("http://api.zensatro.example/ZensaTro/mobile/lifeline/erase", "eraser");
                        }
                    }
                } else {
                    Common.displayAlertDialog(CluesActivity.this, getResources().getString(R.string.youdonthave_enough_coins));
                }

                break;
            case R.id.revealerlayout:
                FlurryAgent.logEvent("RevealerClueClicked");
                if (currentcoinsCount >= 2) {
                    if (!isRevealerUsed) {
                        if (numberOfCluesUsed != 3) {
                            getLifeLinestatus("http://api.zensatro.example/ZensaTro/mobile/lifeline/reveal", "revealer");
                        }
                    }
                } else {
                    Common.displayAlertDialog(CluesActivity.this, getResources().getString(R.string.youdonthave_enough_coins));
                }
                break;
            case R.id.jumblerlayout:
                FlurryAgent.logEvent("JumblerClueClicked");
                if (currentcoinsCount >= 3) {
                    if (!isJumblerUsed) {
                        if (numberOfCluesUsed != 3) {
                            getLifeLinestatus("http://api.zensatro.example/ZensaTro/mobile/lifeline/jumble", "jumbler");
                        }
                    }
                } else {
                    Common.displayAlertDialog(CluesActivity.this, getResources().getString(R.string.youdonthave_enough_coins));
                }

                break;
            case R.id.back_button_view:
                finish();
                break;
            case R.id.resign:
                FlurryAgent.logEvent("ResignButtoninChooselifelineClicked");
                resign();
                break;

            default:
                break;
        }
    }

    /**
     * On a success code this asks for the status again with a null type, so the screen redraws
     * with the new lifeline; any other code or a malformed result leaves the screen as it is.
     */
    private void eachLifelineStatus(String type, String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.getString("errorCode").equalsIgnoreCase(Common.RESPONSE_SUCESS)) {
                getLifeLinestatus("http://api.zensatro.example/ZensaTro/mobile/lifeline/status", null);
            }

        } catch (JSONException e) {
            System.out.println("result");
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the analytics session that onStop ends.
        FlurryAgent.onStartSession(CluesActivity.this, getString(R.string.flurryAppId));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(CluesActivity.this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        Log.d(TAG, "onResume::");
        // Binding happens only while music is playing, mirroring the same check in onPause that
        // unbinds.
        if (Common.isMusicPlayerPlaying(CluesActivity.this)) {
            MyApplication.getInstance().bindService(getApplicationContext());
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        Log.d(TAG, "onPause::");
        if (Common.isMusicPlayerPlaying(CluesActivity.this)) {
            MyApplication.getInstance().unBindService(getApplicationContext());
        }

    }

    /**
     * Sends gameId as a number, unlike the string used in lifeline requests, and takes the guesser
     * id from the FaceBookID preference rather than from the intent. Only a successful response
     * carrying the success code moves to MainActivity; any other result just closes the progress
     * dialog.
     */
    private void resign() {
        if (Common.isOnline(CluesActivity.this)) {
            Common.displayProgress(CluesActivity.this);
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("gameId", gameId);
                jObj.put("guesserFacebookId", Common.loadPref(CluesActivity.this, "FaceBookID", null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Common.jsonObjectRquest("http://api.zensatro.example/ZensaTro/mobile/game/resign", jObj, new JsonObjectResponse() {
                @Override
                public void response(String result, boolean isSuccess) {
                    Common.stopProgressDialog();
                    if (isSuccess) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("errorCode").equalsIgnoreCase(Common.RESPONSE_SUCESS)) {
                                Intent intent = new Intent(CluesActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        } else {
            Common.displayAlertDialog(CluesActivity.this, "Internet Connection Required");
        }
    }

    // Returns a copy of the bitmap whose alpha follows the pixel brightness, filled with the key color
    private Bitmap toTransparency(Bitmap bitmap, int key,
                                  boolean subtractNotAdd) {
        // The ColorMatrix built below has four rows giving output R, G, B and A, each as that row
        // dotted with the input (R, G, B, A, 1), with channels in 0 to 255.
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final ColorMatrix colorMatrix;

        if (key == 0) {
            final float magnitude = 0.333333F;
            final float offset = (subtractNotAdd) ? 256f : 0f;
            final float multipler = (subtractNotAdd) ? -magnitude : magnitude;
            colorMatrix = new ColorMatrix(new float[] {
                    1f, 0f, 0f, 0f, 0f
                    ,
                    0f, 1f, 0f, 0f, 0f
                    ,
                    0f, 0f, 1f, 0f, 0f
                    ,
                    0f, 0f, 0f, 1f, 0f
                    ,

                    multipler, multipler, multipler, 0f, offset
            });
        } else {
            // Splits the ARGB key into its channels. The color rows ignore the input and output
            // the key color, and the alpha row averages R, G and B, scaled by the key's alpha.
            // With 0xFFFFFFFF in add mode, magnitude is 0.333333 and offset is 0, so a pixel (90,
            // 120, 150) becomes white with alpha about 120, and black becomes fully transparent.
            // Subtract mode gives alpha 255 minus the average instead.
            final int a = (key >> 24) & 0xff;
            final int r = (key >> 16) & 0xff;
            final int g = (key >> 8) & 0xff;
            final int b = key & 0xff;
            float magnitude = a / 255f * ((subtractNotAdd) ? -0.333333F : 0.333333F);
            float offset = a * ((subtractNotAdd) ? 1f : 0f);

            colorMatrix = new ColorMatrix(new float[] {
                    0f, 0f, 0f, 0f, r
                    ,
                    0f, 0f, 0f, 0f, g
                    ,
                    0f, 0f, 0f, 0f, b
                    ,

                    magnitude, magnitude, magnitude, 0f, offset
            });
        }
        // ARGB_8888 keeps a full 8-bit alpha channel for the computed transparency, and drawing
        // into this new bitmap leaves the source bitmap unchanged.
        final Bitmap resultBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        final boolean sameSize = true;
        final Canvas canvas = new Canvas(resultBitmap);
        final Paint paint = new Paint();

        paint.setFilterBitmap(true);
        // SRC writes the filtered pixels, alpha included, straight into the new bitmap instead of
        // blending them over its contents; setFilterBitmap smooths any scaling.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        if (sameSize) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        } else {
            final Rect sourceRect = new Rect(0, 0, width, height);
            final Rect destinationRect = new Rect(0, 0, resultBitmap.getWidth(),
                    resultBitmap.getHeight());

            canvas.drawBitmap(bitmap, sourceRect, destinationRect, paint);
        }
        return resultBitmap;
    }

}
