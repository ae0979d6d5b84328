/*
 * Subclass of YeePayFragment that inflates its payment layout, binds the superclass's view fields
 * and wires button clicks to the superclass's card and payment methods. onCreate installs this
 * instance's notifier so init_ can register the fragment as a listener. onCreateView keeps the
 * root view. onViewCreated then fires the notifier, which runs onViewChanged to look up views
 * through findViewById on that root. A nested builder creates instances carrying an argument
 * Bundle.
 */
package com.ixsario.sdk.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tv.ixsario.sdk.R;

public final class YeePayFragment_
    extends YeePayFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listener registered during onCreate and is fired from onViewCreated, so view
     * binding waits until the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Stays null until onCreateView runs, and findViewById answers null while it is null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier the current one and returns the old one. That way
        // the registration in init_ lands here, and restoring the old one afterwards leaves other
        // components' notifiers untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView, every lookup yields null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may build its own view; the fixed layout is inflated only when it returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment host adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.xcsdk_yeepay_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to this
        // fragment's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass callback and triggers onViewChanged with this fragment as the
        // view source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating instances instead of calling the constructor directly.
     */
    public static YeePayFragment_.FragmentBuilder_ builder() {
        return new YeePayFragment_.FragmentBuilder_();
    }

    /**
     * An id missing from the layout leaves its field null. A view of another type than the cast
     * makes that line throw ClassCastException.
     */
    public void onViewChanged(HasViews hasViews) {
        removeBtn = ((Button) hasViews.findViewById(R.id.xcsdk_creditcard_remove));
        modifyBtn = ((Button) hasViews.findViewById(R.id.xcsdk_creditcard_modify));
        cardInfoView = hasViews.findViewById(R.id.xcsdk_card_info);
        cardInfoNumView = ((EditText) hasViews.findViewById(R.id.xcsdk_creditcard_num));
        cardInfoCvv2View = ((EditText) hasViews.findViewById(R.id.xcsdk_creditcard_cvv2));
        addBtn = ((Button) hasViews.findViewById(R.id.xcsdk_add_creditcard));
        cardsChooser = ((Spinner) hasViews.findViewById(R.id.xcsdk_creditcard_list));
        payingView = hasViews.findViewById(R.id.xcsdk_creditcard_paying);
        xcsdkPayAmountView = ((TextView) hasViews.findViewById(R.id.xcsdk_pay_amount));
        payBtn = ((Button) hasViews.findViewById(R.id.xcsdk_pay_with_this));
        cardInfoExpireView = ((EditText) hasViews.findViewById(R.id.xcsdk_creditcard_expire));
        startView = hasViews.findViewById(R.id.xcsdk_yeepay_start);
        cardInfoPhoneView = ((EditText) hasViews.findViewById(R.id.xcsdk_creditcard_phone));
        {
            // Each listener is attached only when its view is found. The cancel and finish buttons
            // are wired here but never stored in fields.
            View view = hasViews.findViewById(R.id.xcsdk_creditcard_remove);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        YeePayFragment_.this.removeCard();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.xcsdk_cancel_cardinfo);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        YeePayFragment_.this.cancelModifingCard();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.xcsdk_finish_cardinfo);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        YeePayFragment_.this.finishModifingCard();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.xcsdk_add_creditcard);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        YeePayFragment_.this.addCard();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.xcsdk_creditcard_modify);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        YeePayFragment_.this.modifyCard();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.xcsdk_pay_with_this);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        YeePayFragment_.this.pay();
                    }

                }
                );
            }
        }
        // Called last, so the superclass hook sees every field assigned and every listener
        // attached.
        afterViews();
    }

    public static class FragmentBuilder_ {

        /**
         * Arguments handed to each fragment built; no entries are added to it anywhere here, so
         * fragments get an empty Bundle.
         */
        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Creates the subclass so the view binding above takes effect, but returns it typed as
         * YeePayFragment.
         */
        public YeePayFragment build() {
            YeePayFragment_ fragment_ = new YeePayFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
