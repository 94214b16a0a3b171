/*
 * Shows one banner page. onCreateView loads the image from imgUrl into a view sized for 1080 by
 * 423. A tap opens app details when type is 0, or an album when type is 1, for typeId. setBtnBg
 * has to be called before the view is created, because onCreateView and the click handler only
 * read the fields it sets.
 */
package com.belvitro.assistant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvitro.assistant.R;
import com.belvitro.assistant.activity.AlbumDetailActivity;
import com.belvitro.assistant.activity.DetailsActivity;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.SizeUtil;

public class RecommandBannerItemFragment extends Fragment {
    private int type;
    private int typeId;
    private String imgUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_item_recommand, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imV_bann);
        ImageUtil.syncLoaderImage(imgUrl, imageView, 2);
        SizeUtil.setSize(1080, 423, imageView);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A typeId of 0 means the banner has no target, and a type other than 0 or 1 also
                // does nothing on tap.
                if (typeId != 0) {
                    if (type == 0) {//应用
                        Intent intent = new Intent(getActivity(), DetailsActivity.class);
                        intent.putExtra("id", typeId);
                        startActivity(intent);
                    } else if (type == 1) {//专辑
                        // The album screen gets the id under "typeId" and the source "ad", while
                        // the details screen gets the id under "id".
                        Intent intent = new Intent(getActivity(), AlbumDetailActivity.class);
                        intent.putExtra("typeId", typeId);
                        intent.putExtra("from", "ad");
                        startActivity(intent);
                    }
                }
            }
        });
        return view;
    }

    public void setBtnBg(String imgUrl, int typeId, int type) {
        this.imgUrl = imgUrl;
        this.typeId = typeId;
        this.type = type;
    }
}
