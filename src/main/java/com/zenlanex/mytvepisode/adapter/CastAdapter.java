/*
 * Binds a list of Cast entries to a RecyclerView, each row_cast row showing a picture and a
 * "person as character" line. The semibold font is loaded once in the constructor and applied by
 * every ViewHolder, which as an inner class reads the adapter's field. Tapping a row hands the
 * Cast to the MainActivity passed in, which adds a PopularityFragment built for that cast entry.
 */
package com.zenlanex.mytvepisode.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenlanex.mytvepisode.MainActivity;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.fragment.PopularityFragment;
import com.zenlanex.mytvepisode.model.Cast;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CastAdapter extends RecyclerView.Adapter<CastAdapter.ViewHolder> {

    private List<Cast> castList;
    private int resourceId;
    private MainActivity context, onItemClickListener;

    private Typeface semiBoldTypeface;

    /**
     * The activity serves both as the source for the layout inflater and as the receiver of
     * addFragment when a row is tapped.
     */
    public CastAdapter(List<Cast> castList, MainActivity context) {
        this.castList = castList;
        this.context = context;
        // A font that fails to load leaves semiBoldTypeface null, and the ViewHolder then keeps
        // the layout's own typeface.
        try{
            semiBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
        }catch (Exception e){}
    }

    @Override
    public CastAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_cast, parent, false);

        return new CastAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Cast cast = castList.get(position);//get the object @position

        // Each branch checks the image object before its medium URL, since either may be null.
        if(cast.character.image != null && cast.character.image.medium != null) //character links has higher priority
        {
            Picasso.with(context).load(cast.character.image.medium).into(holder.personImageView);
        }
        else if(cast.person.image != null && cast.person.image.medium != null) //then person links
        {
            Picasso.with(context).load(cast.person.image.medium).into(holder.personImageView);
        }
        else // neither: the blank picture, not the one a recycled row still shows
        {
            Picasso.with(context).load(R.drawable.blankshow).into(holder.personImageView);
        }

        // Builds text such as X as "Y" from the person's name X and the character's name Y.
        holder.personNameTextView.setText(cast.person.name + " as \"" + cast.character.name +"\"");

        // A new listener is set on each bind so a recycled row opens the cast entry it now shows,
        // captured through the final local.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.addFragment(PopularityFragment.newInstanceForCastDetail(cast), true);
            }
        });

    }

    @Override
    public int getItemCount() {
        return castList.size();
    }

    //Creating ViewHolder object to decrease the number of findViewById calls.
    //Instead of calling findViewById every time getView() is called, we will only call it when the viewholder is null.
    public class ViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView personImageView;
        public TextView personNameTextView;

        public ViewHolder(View v) {
            super(v);
            this.personImageView = v.findViewById(R.id.personImageView);
            this.personNameTextView = v.findViewById(R.id.personNameTextView);

            if(semiBoldTypeface != null){
                personNameTextView.setTypeface(semiBoldTypeface);
            }
        }
    }
}
