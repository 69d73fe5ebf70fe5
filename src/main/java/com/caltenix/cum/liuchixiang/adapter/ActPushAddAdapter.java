/*
 * Shows and edits an ordered list of content blocks for MyPushActView, where each block is either
 * text (type 0) or an image (any other type). The adapter reads the block list from that view and
 * never changes it itself: inserting, swapping, deleting, picking an image and typing are all
 * passed to mView methods along with a position index. Each row can insert an empty block above or
 * below itself, move up or down, or be deleted after a confirmation dialog. Because
 * getItemViewType returns the position, every row has its own view type, and the text watcher
 * relies on that to know which block it edits.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.model.MyActAdd;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.view.MyPushActView;

import java.util.ArrayList;
import java.util.List;

public class ActPushAddAdapter extends RecyclerView.Adapter<ActPushAddAdapter.MyViewHolder> implements View.OnClickListener {
    /**
     * Replaced in the constructor by the list from mView.getData(); every index used by the row
     * buttons refers to this list.
     */
    private List<MyActAdd> list = new ArrayList<>();
    private MyPushActView mView;

    public ActPushAddAdapter(MyPushActView mView) {
        this.mView = mView;
        this.list = mView.getData();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_recy_act, parent, false);
        v.setOnClickListener(this);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Resets the arrows and the bottom add button first, so a rebound holder does not keep its
        // earlier state; the branches below then hide whatever the row's place rules out.
        holder.downImg.setVisibility(View.VISIBLE);
        holder.upImg.setVisibility(View.VISIBLE);
        holder.addItemImgBottom.setVisibility(View.GONE);
        // With three blocks, row 0 shows only the down arrow, row 1 shows both arrows, and row 2
        // shows the up arrow plus the bottom add button. A single block shows neither arrow and
        // only the bottom add button.
        if (position == 0) {
            holder.upImg.setVisibility(View.GONE);
            holder.downImg.setVisibility(View.VISIBLE);
            if (list.size() == 1) {
                holder.downImg.setVisibility(View.GONE);
                holder.addItemImgBottom.setVisibility(View.VISIBLE);
            }
        } else if (position == list.size() - 1) {
            holder.downImg.setVisibility(View.GONE);
            holder.upImg.setVisibility(View.VISIBLE);
            holder.addItemImgBottom.setVisibility(View.VISIBLE);
        }
        MyActAdd bean = list.get(position);
        if (bean.getType() == 0) {//文字
            holder.editType.setVisibility(View.VISIBLE);
            holder.reAddImg.setVisibility(View.GONE);
            // Setting null when the content is empty stops an earlier text from staying in this
            // EditText.
            if (!TextUtils.isEmpty(bean.getContent())) {
                holder.editType.setText(bean.getContent());
            } else {
                holder.editType.setText(null);
            }
        } else {
            holder.editType.setVisibility(View.GONE);
            holder.reAddImg.setVisibility(View.VISIBLE);
            // An image block first shows the picture, the placeholder icon and the hint. When the
            // content is non-empty, the hint and icon are hidden; otherwise the picture view is
            // painted gray as an empty slot.
            holder.addImg.setVisibility(View.VISIBLE);
            holder.addImgTag.setVisibility(View.VISIBLE);
            holder.addText.setVisibility(View.VISIBLE);
            Utils.loadImgUri(bean.getContent(),holder.addImg);
            if (!TextUtils.isEmpty(bean.getContent())) {
                holder.addText.setVisibility(View.GONE);
                holder.addImgTag.setVisibility(View.GONE);
            }else{
                holder.addImg.setBackgroundColor(holder.addImg.getContext().getResources().getColor(R.color.gray));
            }
        }
        // Positions are captured at bind time, so each listener acts on the index the row had when
        // it was last bound.
        holder.addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.choosePic(position);
            }
        });
        // The top add button only reveals the type menu. Picking from the menu inserts an empty
        // block at this row's index, which puts it above the row, using type 1 for an image or 0
        // for text, and then hides the menu.
        holder.addItemImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.lineType.setVisibility(View.VISIBLE);
            }
        });
        holder.imgType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.addData("", position, 1);
                holder.lineType.setVisibility(View.GONE);
            }
        });
        holder.textType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.addData("", position, 0);
                holder.lineType.setVisibility(View.GONE);
            }
        });


        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDeleteDialog(holder.addImg.getContext(), position);
            }
        });
        holder.upImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current block is saved before the first setData call, because that call
                // overwrites this index with the previous block. The second call then writes the
                // saved block at position - 1, which swaps the two. The up arrow is hidden on row
                // 0.
                MyActAdd current = list.get(position);
                mView.setData(list.get(position - 1).getContent(), position, list.get(position - 1).getType());
                mView.setData(current.getContent(), position - 1, current.getType());
            }
        });
        holder.downImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same swap toward the end of the list; the down arrow is hidden on the
                // last row.
                MyActAdd current = list.get(position);
                mView.setData(list.get(position + 1).getContent(), position, list.get(position + 1).getType());
                mView.setData(current.getContent(), position + 1, current.getType());
            }
        });

        holder.addItemImgBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.lineTypeBottom.setVisibility(View.VISIBLE);
            }
        });

        holder.imgTypeBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom menu inserts at position + 1, after this row. The bottom add button
                // is only shown on the last row, so this appends to the list.
                mView.addData("", position + 1, 1);
                holder.lineTypeBottom.setVisibility(View.GONE);
            }
        });
        holder.textTypeBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.addData("", position + 1, 0);
                holder.lineTypeBottom.setVisibility(View.GONE);
            }
        });

        // Hooks the holder's single watcher to the text box, so typing reaches mView.setInputData.
        holder.editType.addTextChangedListener(holder.mWatch);
        // The row click listener reads the position from this tag.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick((Integer) v.getTag());
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView addImg, addImgTag, addItemImg, delete, upImg, downImg, addItemImgBottom;
        private LinearLayout lineType, lineTypeBottom;
        private RelativeLayout reAddImg;
        private EditText editType;
        private TextView addText, textType, imgType, textTypeBottom, imgTypeBottom;
        private TextWatcher mWatch;

        MyViewHolder(View v) {
            super(v);
            addImg = v.findViewById(R.id.addImg);
            addImgTag = v.findViewById(R.id.addImgTag);
            addItemImg = v.findViewById(R.id.addItemImg);
            textType = v.findViewById(R.id.textType);
            imgType = v.findViewById(R.id.imgType);
            addText = v.findViewById(R.id.addText);
            lineType = v.findViewById(R.id.lineType);
            reAddImg = v.findViewById(R.id.reAddImg);
            editType = v.findViewById(R.id.editType);
            delete = v.findViewById(R.id.delete);
            upImg = v.findViewById(R.id.upImg);
            downImg = v.findViewById(R.id.downImg);
            lineTypeBottom = v.findViewById(R.id.lineTypeBottom);
            textTypeBottom = v.findViewById(R.id.textTypeBottom);
            imgTypeBottom = v.findViewById(R.id.imgTypeBottom);
            addItemImgBottom = v.findViewById(R.id.addItemImgBottom);

            // Built once per holder. Here, getItemViewType() returns the view type the holder was
            // created for, which equals its position. Edits are therefore reported as (text,
            // position), and an empty box is sent as an empty string.
            mWatch = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        mView.setInputData(s.toString(), getItemViewType());
                    } else {
                        mView.setInputData("", getItemViewType());
                    }
                }
            };
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener mItemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Builds and shows a confirmation dialog. Only the confirm button calls mView.delete with the
     * captured position; cancel, the back key or a tap outside just dismiss it. The window spans
     * the screen width, wraps its height and sits in the center, and the method returns the dialog
     * already shown.
     */
    Dialog createDeleteDialog(Context context, final int position) {
        final Dialog dialog = new Dialog(context, R.style.MySelfDialogStyle);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.act_dialog_delete, null);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        TextView confirm = dialogView.findViewById(R.id.confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.delete(position);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        dialog.show();
        return dialog;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
