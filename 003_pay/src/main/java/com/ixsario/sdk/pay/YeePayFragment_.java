package com.ixsario.sdk.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tv.ixsario.sdk.R;

/**
 * Subclass that binds the views of xcsdk_yeepay_fragment into the fields of YeePayFragment and
 * wires its buttons to the matching methods once the view exists.
 */
public final class YeePayFragment_
    extends YeePayFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public YeePayFragment_() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that init_ registers this fragment with
        // onViewChangedNotifier_ and not with another one. The previous notifier is put back
        // afterwards so that fragments created later are not tied to this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * This returns null until onCreateView has run, so any lookup made before then finds nothing.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by super takes precedence. The layout is inflated only when super
        // returns null. The false argument leaves attaching the view to the container to the
        // fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.xcsdk_yeepay_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is called after super.onViewCreated, so onViewChanged sees the finished view tree.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static YeePayFragment_.FragmentBuilder_ builder() {
        return new YeePayFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        cardInfoCvv2View = ((EditText) hasViews.findViewById(R.id.xcsdk_creditcard_cvv2));
        payingView = hasViews.findViewById(R.id.xcsdk_creditcard_paying);
        cardsChooser = ((Spinner) hasViews.findViewById(R.id.xcsdk_creditcard_list));
        cardInfoView = hasViews.findViewById(R.id.xcsdk_card_info);
        modifyBtn = ((Button) hasViews.findViewById(R.id.xcsdk_creditcard_modify));
        payBtn = ((Button) hasViews.findViewById(R.id.xcsdk_pay_with_this));
        cardInfoNumView = ((EditText) hasViews.findViewById(R.id.xcsdk_creditcard_num));
        addBtn = ((Button) hasViews.findViewById(R.id.xcsdk_add_creditcard));
        cardInfoExpireView = ((EditText) hasViews.findViewById(R.id.xcsdk_creditcard_expire));
        removeBtn = ((Button) hasViews.findViewById(R.id.xcsdk_creditcard_remove));
        cardInfoPhoneView = ((EditText) hasViews.findViewById(R.id.xcsdk_creditcard_phone));
        startView = hasViews.findViewById(R.id.xcsdk_yeepay_start);
        // A button is given a click listener only if the layout contains it, so a missing id is
        // skipped and does not throw.
        View view_modifyBtn = hasViews.findViewById(R.id.xcsdk_creditcard_modify);
        if (view_modifyBtn!= null) {
            view_modifyBtn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    YeePayFragment_.this.modifyCard();
                }

            }
            );
        }
        View view_payBtn = hasViews.findViewById(R.id.xcsdk_pay_with_this);
        if (view_payBtn!= null) {
            view_payBtn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    YeePayFragment_.this.pay();
                }

            }
            );
        }
        View view_removeBtn = hasViews.findViewById(R.id.xcsdk_creditcard_remove);
        if (view_removeBtn!= null) {
            view_removeBtn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    YeePayFragment_.this.removeCard();
                }

            }
            );
        }
        View view_finishModifyCardinfoBtn = hasViews.findViewById(R.id.xcsdk_finish_cardinfo);
        if (view_finishModifyCardinfoBtn!= null) {
            view_finishModifyCardinfoBtn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    YeePayFragment_.this.finishModifingCard();
                }

            }
            );
        }
        View view_addBtn = hasViews.findViewById(R.id.xcsdk_add_creditcard);
        if (view_addBtn!= null) {
            view_addBtn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    YeePayFragment_.this.addCard();
                }

            }
            );
        }
        View view_cancelModifyCardInfo = hasViews.findViewById(R.id.xcsdk_cancel_cardinfo);
        if (view_cancelModifyCardInfo!= null) {
            view_cancelModifyCardInfo.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    YeePayFragment_.this.cancelModifingCard();
                }

            }
            );
        }
        // afterViews runs only after every field is bound and every listener is attached.
        afterViews();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * The fragment receives the builder's Bundle, which stays empty because no setters exist.
         */
        public YeePayFragment build() {
            YeePayFragment_ fragment_ = new YeePayFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
