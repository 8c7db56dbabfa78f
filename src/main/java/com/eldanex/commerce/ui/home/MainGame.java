/*
 * Builds the game tab page. It logs the names of the shared HTTP headers and wires two text links
 * that expand and collapse a foldable section. It also opens search and launches an in-app web
 * page for the game. The game URL is filled with the current user's id and check value from
 * UserManager and handed to WebViewActivity through intent extras.
 */
package com.eldanex.commerce.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.net.http.NetManager;
import com.eldanex.commerce.lib.widget.FoldableLayout;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.ui.page.PageModel;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Set;

public class MainGame extends PageModel {

    FoldableLayout foldLayout;
    TextView foldtext;
    TextView lookmore;

    @Override
    protected void onCreate(Bundle savedIntanceState) {
        super.onCreate(savedIntanceState);
        setContentView(R.layout.main_tabgame);

        foldLayout = (FoldableLayout) findViewById(R.id.foldLayout);

        // The map comes from the shared NetManager config and is only read here, never changed.
        HashMap<String, String> header = NetManager.getInstance().getHttpConfig().getHeader();
        Set<String> keys = header.keySet();
        for (String key : keys) {
            // header values may carry session data, so only the keys are logged
            Log.i("header", "key=" + key);
        }

        lookmore = (TextView) findViewById(R.id.lookmore);
        // The two text views work as a toggle pair. The expand link opens the layout, hides itself
        // and shows the collapse link; the collapse listener does the reverse. foldtext is
        // assigned further down, which works because a click can only arrive after onCreate has
        // finished.
        lookmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foldLayout.openLayout();
                v.setVisibility(View.GONE);
                foldtext.setVisibility(View.VISIBLE);
            }
        });

        foldtext = (TextView) findViewById(R.id.foldtext);
        foldtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foldLayout.foldLayout();
                v.setVisibility(View.GONE);
                lookmore.setVisibility(View.VISIBLE);
            }
        });

        ImageView searchImage = (ImageView) findViewById(R.id.searchImage);
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });

        Button beginGame = (Button) findViewById(R.id.beginGame);
        beginGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGameH5();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public void openGameH5(){
        String url = "http://game.service.example/pcvs/vc/mcar?uid={0}&mcheck={1}&mid={2}";

        // Prefixing an empty string turns each argument into a String, so MessageFormat inserts it
        // as is instead of applying locale number formatting. For example, a numeric id 12345
        // would otherwise appear as 12,345 in the query. The mid slot is always 1.
        url = MessageFormat.format(url, "" + UserManager.getUserID(), UserManager.getMeck(), "" + 1);

        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL, url);
        intent.putExtra("show_title", false);
        intent.putExtra("activity_id", 59);
        startActivity(intent);
    }
}
