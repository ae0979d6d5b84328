/*
 * Card-payment screen that shows the amount and keeps the user's saved bank cards in
 * SharedPreferences as a JSON array. The screen switches between a start panel, where a saved card
 * is chosen from a spinner and then paid with, modified or removed, and a form for entering or
 * editing a card. The spinner's ArrayAdapter is built on the cards list itself, so adding or
 * removing through the adapter also changes cards. Every change is followed by saveCachedCards,
 * which rewrites the whole array. Paying hands the selected card to the host activity through
 * Callback.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ixsario.sdk.R;
import tv.ixsario.sdk.XcUtils;

/**
 * 易宝充值界面
 */
@EFragment(resName = "xcsdk_yeepay_fragment")
public class YeePayFragment extends Fragment implements AdapterView.OnItemSelectedListener {

  @ViewById(resName = "xcsdk_pay_amount")
  TextView xcsdkPayAmountView;

  /**
   * Of these three panels, the methods here show either startView or cardInfoView, and both of
   * them hide payingView.
   */
  @ViewById(resName = "xcsdk_yeepay_start")
  View startView;

  @ViewById(resName = "xcsdk_card_info")
  View cardInfoView;

  @ViewById(resName = "xcsdk_creditcard_paying")
  View payingView;

  @ViewById(resName = "xcsdk_creditcard_list")
  Spinner cardsChooser;

  @ViewById(resName = "xcsdk_creditcard_num")
  EditText cardInfoNumView;

  @ViewById(resName = "xcsdk_creditcard_expire")
  EditText cardInfoExpireView;

  @ViewById(resName = "xcsdk_creditcard_cvv2")
  EditText cardInfoCvv2View;

  @ViewById(resName = "xcsdk_creditcard_phone")
  EditText cardInfoPhoneView;

  @ViewById(resName = "xcsdk_pay_with_this")
  Button payBtn;

  @ViewById(resName = "xcsdk_add_creditcard")
  Button addBtn;

  @ViewById(resName = "xcsdk_creditcard_remove")
  Button removeBtn;

  @ViewById(resName = "xcsdk_creditcard_modify")
  Button modifyBtn;

  /** 已经保存下来的银行卡 */
  private List<CreditCardInfo> cards;

  /**
   * Wraps the cards list directly, so its add and remove change cards and refresh the spinner
   * together.
   */
  private ArrayAdapter<CreditCardInfo> creditCardsAdapter;

  /**
   * Assigned in loadCachedCards; saveCachedCards uses it, so loading must happen first.
   */
  private SharedPreferences cardsStore;

  private static final String LOG_TAG = YeePayFragment.class.getSimpleName();

  /**
   * 用于从存储 中加载已经保存的银行卡信息， 以 JSON 数组形式保存在 "cards" 下，如 [ { "cardNum":
   * "", "expireDate": "", "cvv2": "", "phone": "" }, ... ]
   */
  private void loadCachedCards() {

    // Each load replaces cards with a new list, so the adapter must be created after this call.
    cards = new ArrayList<CreditCardInfo>();

    cardsStore = getActivity().getSharedPreferences("AllCardNums", 0);

    String cardsString = cardsStore.getString("cards", null);
    JSONArray cardsJSON;
    try {
      // A missing or empty stored string leaves cards empty. Malformed JSON is logged and keeps
      // whatever cards were parsed before the error. Absent fields become empty strings through
      // optString.
      cardsJSON = cardsString == null || cardsString.isEmpty() ? null : new JSONArray(
          cardsString);
      if (cardsJSON == null) return;
      for (int i = 0; i < cardsJSON.length(); i++) {
        JSONObject cardJSON = cardsJSON.getJSONObject(i);

        cards.add(new CreditCardInfo(cardJSON.optString("cardNum"), cardJSON
            .optString("expireDate"), cardJSON.optString("cvv2"), cardJSON.optString("phone")));
      }
    } catch (JSONException e) {
      Log.e(LOG_TAG, "解析cards遇到JSON异常", e);
    }
  }

  /**
   * Rebuilds the array from cards in list order and overwrites "cards"; commit writes
   * synchronously. A JSONException on one card is logged and the loop continues with the next.
   */
  private void saveCachedCards() {
    JSONArray cardsJSON = new JSONArray();
    for (int i = 0; i < cards.size(); i++) {
      CreditCardInfo card = cards.get(i);
      JSONObject obj = new JSONObject();
      try {
        obj.put("cardNum", card.cardNum);
        obj.put("expireDate", card.expireDate);
        obj.put("cvv2", card.cvv2);
        obj.put("phone", card.phone);
        cardsJSON.put(i, obj);
      } catch (JSONException e) {
        Log.e(LOG_TAG, "保存卡信息遇到JSON错误", e);
      }
    }
    SharedPreferences.Editor editor = cardsStore.edit();
    editor.putString("cards", cardsJSON.toString());
    editor.commit();
  }

  @AfterViews void afterViews() {

    cardsChooser.setOnItemSelectedListener(this);

    // The amount is in hundredths; dividing by 100.0 keeps the fraction, so 1250 shows as 12.5,
    // whereas integer division would give 12.
    int amount = getArguments().getInt("amount");
    String amountShow = String.format(getResources().getString(R.string.xcsdk_pay_amount_show),
        amount / 100.0);
    xcsdkPayAmountView.setText(amountShow);

    // Must run before the adapter is built, because the adapter captures the list this call
    // creates.
    loadCachedCards();

    creditCardsAdapter = new ArrayAdapter<CreditCardInfo>(getActivity(),
        R.layout.xcsdk_creditcard_item, cards);
    cardsChooser.setAdapter(creditCardsAdapter);
    creditCardsAdapter.notifyDataSetChanged();

    // 如果一张卡都没有，直接显示录入界面
    // 否则显示用于选择已有卡，支付，修改、删除的界面
    if (cards.isEmpty()) {
      addCard();
    } else {
      showStartView();
    }
  }


  /**
   * 点击「用此卡支付」
   */
  @Click(resName = "xcsdk_pay_with_this") void pay() {
    // getSelectedItem returns null when the spinner has no cards, in which case nothing happens.
    CreditCardInfo card = (CreditCardInfo) cardsChooser.getSelectedItem();
    if (card == null) return;

    Activity activity = getActivity();
    if (activity instanceof Callback) {
      ((Callback) activity).onCreditCardSelected(card);
    } else {
      // Without the callback the selection is only logged and no payment starts.
      Log.e(LOG_TAG, "Activity应该实现" + Callback.class.getName());
    }
  }

  @Click(resName = "xcsdk_add_creditcard") void addCard() {
    showCardInfoViews("", "", "", "");
  }

  @Click(resName = "xcsdk_creditcard_modify") void modifyCard() {
    CreditCardInfo card = (CreditCardInfo) cardsChooser.getSelectedItem();
    if (card == null) return;

    showCardInfoViews(card.cardNum, card.expireDate, card.cvv2, card.phone);
  }

  @Click(resName = "xcsdk_creditcard_remove") void removeCard() {
    CreditCardInfo card = (CreditCardInfo) cardsChooser.getSelectedItem();
    if (card == null) return;

    // Removing through the adapter also drops the card from cards and updates the spinner, and the
    // shorter list is then persisted.
    creditCardsAdapter.remove(card);
    saveCachedCards();
  }

  /**
   * Checks run in order and the first failure shows a toast and returns with nothing changed: the
   * card number needs at least 16 characters, the expiry exactly 4, the CVV2 exactly 3, and the
   * phone must pass XcUtils.isMobile. Only lengths are checked here, so "1225" passes as an expiry
   * but "12/25" fails.
   */
  @Click(resName = "xcsdk_finish_cardinfo") void finishModifingCard() {
    String cardnum = cardInfoNumView.getText().toString();
    String expire = cardInfoExpireView.getText().toString();
    String cvv2 = cardInfoCvv2View.getText().toString();
    String phone = cardInfoPhoneView.getText().toString();
    if (cardnum.length()  < 16) {
      Toast.makeText(getActivity(),
          R.string.notice_cardwrong, Toast.LENGTH_LONG)
          .show();
      return;
    }
    if (expire.length() != 4) {
      Toast.makeText(getActivity(),R.string.notice_card_vakdity, Toast.LENGTH_LONG)
          .show();
      return;
    }
    if (cvv2.length() != 3) {
      Toast.makeText(getActivity(), R.string.notice_card_cvv2, Toast.LENGTH_LONG)
      .show();
      return;
    }
    if (!XcUtils.isMobile(phone)) {
      Toast.makeText(getActivity(), R.string.notice_cardphone, Toast.LENGTH_LONG).show();
      return;
    }

    // 修改或添加银行卡
    CreditCardInfo targetCard = null;
    // Cards are matched by exact card number: an existing number has its other fields updated in
    // place, while a new number is appended through the adapter.
    for (CreditCardInfo card: cards) {
      if (card.cardNum.equals(cardnum)) {
        targetCard = card;
        break;
      }
    }
    if (targetCard != null) {
      targetCard.expireDate = expire;
      targetCard.phone = phone;
      targetCard.cvv2 = cvv2;
    } else {
      targetCard = new CreditCardInfo(cardnum, expire, cvv2, phone);
      creditCardsAdapter.add(targetCard);
    }
    saveCachedCards();
    showStartView();
  }

  @Click(resName = "xcsdk_cancel_cardinfo") void cancelModifingCard() {
    showStartView();
  }

  /**
   * Shows the entry form pre-filled with the given values, all empty when adding, and puts focus
   * on the card number.
   */
  private void showCardInfoViews(CharSequence cardnum, CharSequence expire, CharSequence cvv2, CharSequence phone) {
    startView.setVisibility(View.GONE);
    cardInfoView.setVisibility(View.VISIBLE);
    payingView.setVisibility(View.GONE);

    cardInfoNumView.setText(cardnum);
    cardInfoExpireView.setText(expire);
    cardInfoCvv2View.setText(cvv2);
    cardInfoPhoneView.setText(phone);
    
    cardInfoNumView.requestFocus();
    cardInfoNumView.requestFocusFromTouch();
  }

  /**
   * Returns to the start panel; pay, remove and modify are shown only while cards is non-empty,
   * and focus goes to pay or, with no cards, to add.
   */
  private void showStartView() {
    startView.setVisibility(View.VISIBLE);
    cardInfoView.setVisibility(View.GONE);
    payingView.setVisibility(View.GONE);
    
    // 确保 startView 里面的控件功能正常
    payBtn.requestFocus();
    payBtn.requestFocusFromTouch();
    if (!cards.isEmpty()) {
      enableButtons(true);
      payBtn.requestFocus();
      payBtn.requestFocusFromTouch();
    } else {
      enableButtons(false);
      addBtn.requestFocus();
      addBtn.requestFocusFromTouch();
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // The spinner selection drives whether the card action buttons are shown.
    enableButtons(true);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    enableButtons(false);
  }

  /**
   * Hides the buttons with GONE rather than disabling them, so they take no space in the layout.
   */
  private void enableButtons(boolean enable) {
    int visiblity = enable ? View.VISIBLE : View.GONE;
    payBtn.setVisibility(visiblity);
    removeBtn.setVisibility(visiblity);
    modifyBtn.setVisibility(visiblity);
  }
  
  public static class CreditCardInfo {
    String cardNum;
    String expireDate;
    String cvv2;
    String phone;

    public CreditCardInfo(String cardNum, String expireDate, String cvv2, String phone) {
      this.cardNum = cardNum;
      this.expireDate = expireDate;
      this.cvv2 = cvv2;
      this.phone = phone;
    }

    /**
     * ArrayAdapter uses this text for spinner rows: the first and last four characters around a
     * mask, so "1234567890123456" shows as "1234******3456". It needs at least four characters,
     * which the form's 16-character minimum ensures for cards entered here.
     */
    @Override
    public String toString() {
      return cardNum.subSequence(0, 4) + "******"
          + cardNum.subSequence(cardNum.length() - 4, cardNum.length());
    }
  }

  /**
   * Implemented by the host activity to receive the card chosen for payment.
   */
  public interface Callback {
    public void onCreditCardSelected(CreditCardInfo cardInfo);
  }
}
