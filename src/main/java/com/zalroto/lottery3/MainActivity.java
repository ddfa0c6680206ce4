/*
 * Draws numbers without repetition from a configurable range, shows each draw as three digits, and
 * keeps a log of all draws. The range and the draw history live in the default SharedPreferences,
 * so they survive restarts and are rebuilt in onCreate. One button toggles between start and stop
 * by its own label; stop picks a random number not yet drawn, records it and saves the whole
 * history again. The settings dialog checks new bounds and either keeps or clears the history. A
 * GoogleApiClient is connected in onStart and disconnected in onStop to report an app-indexing
 * view action.
 */
package com.zalroto.lottery3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Slots for the hundreds, tens and ones digits of the last draw.
     */
    private TextView mNum0 , mNum1 , mNum2;
    private LinearLayout mResultLog;
    /**
     * Its label ("start" or "stop") is the only record of which phase the draw is in.
     */
    private Button mStartStop;
    private AlertDialog mSettingDialog;

    private SharedPreferences sharedPref;
    private final String KEY_RANGE_MIN = "range_min";
    private final String KEY_RANGE_MAX = "range_max";
    /**
     * Under this key the history is stored as one string of numbers joined by RESULT_CONNECTOR,
     * e.g. "5;12;87".
     */
    private final String KEY_RESULT = "result";
    private final String RESULT_CONNECTOR = ";";
    private final int RANGE_MIN_DEFAULT = 1;
    private final int RANGE_MAX_DEFAULT = 100;

    private int rangeMin;
    private int rangeMax;
    /**
     * Drawn numbers as text in draw order; element i is draw number i+1.
     */
    private List<String> result;
    /**
     * completeNumArr[n] is true once n has been drawn, so a draw can skip it.
     */
    private boolean[] completeNumArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 出目欄
        mNum0 = findViewById(R.id.num0);
        mNum1 = findViewById(R.id.num1);
        mNum2 = findViewById(R.id.num2);

        // ログ
        mResultLog = findViewById(R.id.result_log);

        mStartStop = findViewById(R.id.start_stop);
        mStartStop.setOnClickListener(buttonStartStopClickListener);

        // 範囲初期化
        rangeMin = sharedPref.getInt(KEY_RANGE_MIN,RANGE_MIN_DEFAULT);
        rangeMax = sharedPref.getInt(KEY_RANGE_MAX,RANGE_MAX_DEFAULT);

        result = new ArrayList<>(0);
        // Indexed directly by the drawn number; the settings keep the range within 0..999 (the
        // three slots).
        completeNumArr = new boolean[1000];

        // The empty default means no history, which skips the restore loop.
        String strResult = sharedPref.getString(KEY_RESULT,"");

        if(strResult.length() > 0){
            String[] arrResult = strResult.split(RESULT_CONNECTOR);
            for(int i = 0 ; i < arrResult.length ; i++){
                result.add(arrResult[i]);
                // Each stored entry must parse as an int, because it indexes the flag array.
                completeNumArr[Integer.parseInt(arrResult[i])] = true;
                // Called after add, because showResult reads result.get(i); each entry goes on
                // top, so the newest ends up first.
                showResult(i);
            }
        }
        // Runs after the restore, because the "next" text depends on how many draws were loaded.
        setRangeText();
        setNextText();

        // The click listener compares this label with the start and stop strings, so it must match
        // one of them.
        mStartStop.setText(R.string.start);
        initNum();


        // Built here so that onStart can connect it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    // スタートストップボタンリスナー
    View.OnClickListener buttonStartStopClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // START
            if (mStartStop.getText().toString().equals(
                    getString(R.string.start))) {

                // 最大数値超え
                if (result.size() >= rangeMax - rangeMin + 1) {
                    showErrorDialog(R.string.message_over);
                } else {
                    mStartStop.setText(R.string.stop);
                    initNum();
                }
            // STOP
            } else if (mStartStop.getText().toString().equals(
                    getString(R.string.stop))) {
                // Picks a position among the numbers still undrawn: random times the remaining
                // count, floored, plus one gives 1..remaining. For 1..5 with 2 drawn, 4 remain,
                // and 0.6 gives 2+1=3.
                int nowSeq = (int)((rangeMax-rangeMin+1-result.size())*Math.random()) + 1;
                // Stays 0 if the loop matches no number.
                int nowResult = 0;

                // Counts down only over undrawn numbers; drawn ones short-circuit before the
                // decrement. With nowSeq 3 and 2 drawn: 1 gives 2, 2 is skipped, 3 gives 1, and 4
                // gives 0, so 4 is picked, the third undrawn number.
                for(int i = rangeMin ; i <= rangeMax ; i++){
                    if(!completeNumArr[i] && --nowSeq <= 0){
                        completeNumArr[i] = true;
                        nowResult = i;
                        break;
                    }
                }

                // 数値をフォーマット
                DecimalFormat df = new DecimalFormat("##0");
                result.add(df.format(nowResult));
                completeNumArr[nowResult] = true;

                // Splits the number into digits, e.g. 427 into 4, 2 and 7; numbers under 100 show
                // a leading 0.
                mNum0.setText(String.valueOf(nowResult/100));
                mNum1.setText(String.valueOf((nowResult%100)/10));
                mNum2.setText(String.valueOf(nowResult%10));

                // 結果をログ出力
                showResult(result.size()-1);

                // 次の回の文言を変更
                setNextText();

                //preference に保存

                SharedPreferences.Editor editor = sharedPref.edit();
                // Rebuilds the whole history string on every draw. result is never empty here,
                // since a number was just added, so cutting the trailing separator is always
                // possible: "5;12;" becomes "5;12".
                StringBuilder sb = new StringBuilder();
                for(String str : result){
                    sb.append(str).append(RESULT_CONNECTOR);
                }
                editor.putString(KEY_RESULT, sb.substring(0, sb.length() - 1));
                // commit writes synchronously, so the draw is stored before the label turns back
                // to start.
                editor.commit();
                mStartStop.setText(R.string.start);
            }
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean ret = true;
        // Returns true for the two items handled here and leaves all others to the superclass.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            onClickMenuSettings();
        } else if (id == R.id.action_clear) {
            onClickMenuClear();
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * 設定メニュー選択時の処理
     */
    private void onClickMenuSettings(){
        // LayoutInflaterオブジェクト生成とsetting_range.xmlからビューを生成
        LayoutInflater inflater =
                (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // setting_range holds the two EditTexts read below.
        View layout = inflater.inflate(R.layout.setting_range, findViewById(R.id.setting_range));

        // ダイアログ生成
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.action_settings);
        builder.setView(layout);

        // 既存設定値を反映
        final EditText txtMin = layout.findViewById(R.id.setting_min);
        final EditText txtMax = layout.findViewById(R.id.setting_max);
        txtMin.setText(String.valueOf(rangeMin));
        txtMax.setText(String.valueOf(rangeMax));


        // ボタン追加
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);

        // ダイアログ表示
        mSettingDialog = builder.show();

        // OKボタンの動作 (nullと設定した場合は、自分でリスナーを生成)
        Button buttonOk = mSettingDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Min/Max チェック
                String strMin = txtMin.getText().toString().trim();
                String strMax = txtMax.getText().toString().trim();

                // 空文字チェック
                if(strMin.length() == 0 || strMax.length() == 0){
                    showErrorDialog(R.string.message_range_empty);
                    return ;
                }

                // Text that is not an int, such as a lone "-" or too many digits, is refused.
                int intMin, intMax;
                try{
                    intMin = Integer.parseInt(strMin);
                    intMax = Integer.parseInt(strMax);
                }catch(NumberFormatException e){
                    showErrorDialog(R.string.message_range_limit);
                    return ;
                }

                // The drawn flags and the three slots hold 0..999 only.
                if(intMin < 0 || intMax > 999){
                    showErrorDialog(R.string.message_range_limit);
                    return ;
                }

                // Min > Max
                if(intMin > intMax){
                    showErrorDialog(R.string.message_range);
                    return ;
                }

                // 範囲が拡大、もしくは変更無しの場合
                if(intMin <= rangeMin && intMax >= rangeMax){
                    if(intMin != rangeMin || intMax != rangeMax){
                        // 設定情報保持
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // The fields change at once, before the user answers the clear question.
                        rangeMin = intMin;
                        rangeMax = intMax;

                        editor.putInt(KEY_RANGE_MIN, rangeMin);
                        editor.putInt(KEY_RANGE_MAX, rangeMax);

                        // クリアに確認ダイアログ
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(R.string.action_clear)
                                .setMessage(R.string.message_clear)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 参照情報クリア
                                        result = new ArrayList<String>(0);
                                        completeNumArr = new boolean[1000];
                                        // OK clears the history along with the range write; the
                                        // settings dialog is already closed by then.
                                        editor.putString(KEY_RESULT,"");
                                        editor.commit();
                                        setRangeText();
                                        setNextText();
                                        mResultLog.removeAllViews();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel keeps the history but still saves the wider
                                        // range.
                                        editor.commit();
                                        setRangeText();
                                        setNextText();
                                    }
                                }).show();
                        // Runs straight after the confirmation dialog appears, not after the user
                        // answers it.
                        mStartStop.setText(R.string.start);
                        initNum();
                    }
                }else{
                    // 範囲が縮小した場合はクリアの確認後に設定
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(R.string.action_clear)
                            .setMessage(R.string.message_narrow_clear)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    // intMin and intMax are captured from the enclosing listener,
                                    // so they must stay effectively final.
                                    rangeMin = intMin;
                                    rangeMax = intMax;

                                    editor.putInt(KEY_RANGE_MIN, rangeMin);
                                    editor.putInt(KEY_RANGE_MAX, rangeMax);

                                    // 参照情報クリア
                                    result = new ArrayList<String>(0);
                                    completeNumArr = new boolean[1000];
                                    editor.putString(KEY_RESULT,"");
                                    editor.commit();
                                    setRangeText();
                                    setNextText();
                                    mResultLog.removeAllViews();

                                    mStartStop.setText(R.string.start);
                                    initNum();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null).show();
                }

                // ダイアログ閉じる
                mSettingDialog.dismiss();
                mSettingDialog = null;
            };
        });
    };

    /**
     * クリアメニュー選択時の処理
     */
    private void onClickMenuClear() {
        // Clears only the history; the range stays as set.
        new AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.action_clear)
                .setMessage(R.string.message_clear)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 参照情報クリア
                        result = new ArrayList<String>(0);
                        completeNumArr = new boolean[1000];
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString(KEY_RESULT, "");
                        editor.commit();
                        setNextText();
                        mResultLog.removeAllViews();
                        mStartStop.setText(R.string.start);

                        initNum();
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * 範囲テキスト設定
     */
    private void setRangeText(){
        ((TextView) findViewById(R.id.range)).setText(
                getString(R.string.range)
                        + " : " + rangeMin
                        + getString(R.string.from_to) + rangeMax
        );
    }

    /**
     * 次回テキスト設定
     */
    private void setNextText(){
        // Shows the next draw's ordinal, e.g. 3 after two draws, or "---" once every number in the
        // range is drawn.
        if(result.size() < rangeMax-rangeMin+1){
            ((TextView) findViewById(R.id.next)).setText(
                    getString(R.string.next) + " " + (result.size() + 1)
                            + getString(R.string.times)
            );
        }else{
            ((TextView) findViewById(R.id.next)).setText(
                    getString(R.string.next) + " ---"
            );
        }
    }

    /**
     * 結果をログ出力
     * @param i
     */
    private void showResult(int i){
        // i is zero-based; the label shows i+1, and index 0 in addView puts the entry above the
        // older ones.
        TextView msg = new TextView(this);
        msg.setText( (i + 1)
                + getString(R.string.times) + " : " + result.get(i));
        mResultLog.addView(msg,0);
    }

    /**
     * 数値初期化
     */
    private void initNum(){
        // "?" marks slots with no current draw, shown while the draw is running or after a reset.
        mNum0.setText("?");
        mNum1.setText("?");
        mNum2.setText("?");
    }


    /**
     * エラーダイアログ表示
     * @param messageId
     */
    private void showErrorDialog(int messageId){
        // The message is shown as a short Toast.
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * エラーダイアログ表示
     * @param message
     */
    private void showErrorDialog(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private GoogleApiClient client;

    /**
     * The same view action is rebuilt for both onStart and onStop, so start and end report
     * matching actions.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connects before the action starts; onStop ends the action before it disconnects, the
        // reverse order.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
