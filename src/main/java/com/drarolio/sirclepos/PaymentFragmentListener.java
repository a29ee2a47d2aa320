/*
 * Handles the payment screen's tender buttons for one sale or refund. Each tap turns into a tender
 * entry in the adapter's list and moves the remaining balance toward zero; once the balance
 * reaches or passes zero, the tender buttons are disabled and the finish listener is told. The
 * balance is positive for a sale and negative for a refund, fixed by the sign passed in, and the
 * keypad field shows negatives in parentheses. Cash and the bill buttons change the balance at
 * once, while debit and credit can instead start a gateway transaction picked by a stored gateway
 * key, whose listener later records the result through update_balance on the UI thread. When the
 * nickel preference is 1, cash amounts are rounded to five cents and the rounding difference is
 * sent to the host activity through NickelGrid.
 */
package com.drarolio.sirclepos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.velocity.VelocityPaymentTransaction;
import com.android.velocity.VelocityProcessor;
import com.drarolio.database.PaymentAdapter;
import com.drarolio.database.PaymentType;
import com.drarolio.dialogs.SelectAccountFirst;
import com.drarolio.mysharedpreferences.CSSharedPreferences;
import com.drarolio.paymentprocessing.PaymentListener;
import com.drarolio.paymentprocessing.VelocityEMV;
import com.drarolio.paymentprocessing.chasepaymentech;
import com.drarolio.paymentprocessing.dejavooEMV;
import com.drarolio.paymentprocessing.usaepay;
import com.drarolio.paymentprocessing.velocity;
import com.usaepay.sdk.classes.OnGatewayResultListener;
import com.usaepay.sdk.classes.TransactionResponse;
import com.velocity.verify.response.VelocityResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Holds the running state for one payment screen: the remaining balance, the tender list it shares
 * with the adapter, and the views it rewrites after each click. The bill, round-up and cash
 * buttons are matched by id; every other id goes through the default branch, which handles card,
 * gift card, check and account tenders.
 */
public class PaymentFragmentListener implements View.OnClickListener {

    /**
     * Scratch amount shared by the click branches: the round-up target, the amount read from the
     * keypad, and the value the gateway result listeners record, since they read this field when
     * their result arrives.
     */
    BigDecimal bal = BigDecimal.ZERO;
    /**
     * Amount still owed. It is positive for a sale and counts down, and negative for a refund and
     * counts up, so either way it moves toward zero and the screen finishes once it reaches or
     * passes zero.
     */
    private BigDecimal balance;
    private Context context;
    private KeyPadFragment keypadFrag;
    private EditText balance_edittext;
    private PaymentFragment.OnPaymentFinishedListener mListener;
    private ArrayList<PaymentType> payments;
    private PaymentAdapter mAdapter;
    /**
     * Set once from the sign of the starting balance; it decides whether tenders are added to or
     * subtracted from balance and which side of zero ends the payment.
     */
    private boolean refund;
    /**
     * Gateway key read once at construction. The debit and credit branches switch on it; a key
     * with no case records the tender locally for a sale and refuses it for a return.
     */
    private String paymentprocessor;
    /**
     * When true, debit and credit are recorded locally at once, with no gateway call.
     */
    private boolean expresscheckout;
    private VelocityResponse velocityResponse;
    private boolean open = false;
    private PaymentFragment paymentFragment;
    private TextView amountRemaining;
    private int custId;
    String custName;
    /**
     * Default shared preferences, reread on each click for the nickel setting.
     */
    private SharedPreferences preference;
    private VelocityProcessor velocityProcessor = null;
    private VelocityPaymentTransaction velocityPaymentTransaction = null;

    /**
     * Host activity callback for the nickel rounding difference. The context passed in must
     * implement it, because addRoundingtoGrid casts the context to this type.
     */
    public interface NickelGrid {
        void nickel(BigDecimal nickel);
    }

    /**
     * Labels stored on each PaymentType. Branches pick them by index, so the order matters: 0 is
     * cash, 1 credit, 2 debit, 3 gift card, 5 to account and 6 check.
     */
    private static String[] PAYMENT_TYPE = {"Cash", "Credit", "Debit",
            "Gift Card", "EBT", "To Account", "Check"};

    /**
     * Text of a zero two-decimal amount. The cash branch compares strings against it, so only the
     * exact text 0.00 matches, and update_balance writes it back to the keypad fragment.
     */
    private static String EMPTY = "0.00";

    /**
     * Face values of the bill buttons. Each bill click moves the balance by the whole face value
     * even when less is owed, which leaves the overshoot as change.
     */
    private static BigDecimal FIVE = new BigDecimal(5);
    private static BigDecimal TEN = new BigDecimal(10);
    private static BigDecimal TWENTY = new BigDecimal(20);
    private static BigDecimal FIFTY = new BigDecimal(50);
    private TextView balanceRemain;
    /**
     * Last tender built by a click branch; each branch overwrites it before adding it to payments.
     */
    PaymentType pt;
    /**
     * Round-up button, whose label shows the balance rounded up to a whole amount.
     */
    private Button roundup;
    /**
     * Value of the nickel preference. Only the text 1 turns on five-cent rounding of cash; any
     * other value, including the empty default, leaves amounts as entered.
     */
    private String nickel;
    /**
     * Progress dialog for the velocity and usaepay gateways; it is created just before each call
     * and dismissed by that call's result listener.
     */
    ProgressDialog progressDialog;

    /**
     * Turns a string of hex digit pairs into characters, one character per pair, so a six-digit
     * input gives three characters. The length must be even: an odd length makes the last
     * substring run past the end and throw, and a pair that is not hex throws
     * NumberFormatException.
     */
    private static String hexToASCII(String hexValue) {
        StringBuilder output = new StringBuilder("");

        for (int i = 0; i < hexValue.length(); i += 2) {
            String str = hexValue.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }

        return output.toString();
    }

    /**
     * Takes the views it rewrites from the keypad and payment fragments, so those fragments must
     * already have their views. The sign of bal fixes sale or refund for the life of the listener.
     * The express checkout flag and gateway key are read here only once, so changing either
     * setting needs a new listener.
     */
    public PaymentFragmentListener(Context context, BigDecimal bal,
                                   KeyPadFragment keypadFrag, PaymentFragment paymentFragment,
                                   PaymentFragment.OnPaymentFinishedListener listener, ArrayList<PaymentType> payments,
                                   PaymentAdapter adapter, int custId, String custName) {
        this.context = context;
        this.keypadFrag = keypadFrag;
        this.balance_edittext = keypadFrag.getEdittext();
        this.balance = bal;
        this.mListener = listener;
        this.payments = payments;
        this.mAdapter = adapter;
        this.roundup = paymentFragment.roundup;
        this.balanceRemain = paymentFragment.balanceRemaine;
        this.amountRemaining = paymentFragment.amount;
        // BigDecimal.compareTo returns -1 only when bal is below zero, so a starting balance of
        // -12.00 makes this a refund, while 0.00 or 12.00 makes it a sale.
        this.refund = bal.compareTo(BigDecimal.ZERO) == -1;
        this.expresscheckout = CSSharedPreferences.getExpressCheckout().getExpress();
        this.paymentprocessor = CSSharedPreferences.getPayment().getGateway();
        this.paymentFragment = paymentFragment;
        this.custId = custId;
        this.custName = custName;
        // Read again on every click; this is for the screen's first refresh.
        this.nickel = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString("nickel", "");
        Log.d("paymentprocessor", paymentprocessor);
    }

    /**
     * Sets only the balance; context, views, adapter and listener stay null. On such an instance,
     * only helpers that use no fields (nearestnickel, getBalanceText and checkNegative) can be
     * called.
     */
    public PaymentFragmentListener(BigDecimal bf) {
        this.balance = bf;
    }

    /**
     * Rounds an amount to the nearest five cents. It works on the magnitude and puts the sign back
     * at the end, so -12.37 rounds like 12.37, to -12.35. Amounts already on a five-cent step come
     * back with the same value.
     */
    public BigDecimal nearestnickel(BigDecimal amount) {
        BigDecimal newamount = new BigDecimal(0);
        if (amount.compareTo(BigDecimal.ZERO) == -1) {
            newamount = amount.multiply(new BigDecimal(-1));
        } else {
            newamount = amount;
        }

        // p is the cents past the last five-cent step. For 12.37, 1237.00 modulo 100 is 37.00 and
        // modulo 5 is 2.00; q, the cents up to the next step, is then 3.00.
        BigDecimal p = newamount.multiply(new BigDecimal(100))
                .remainder(new BigDecimal(100)).remainder(new BigDecimal(5));

        BigDecimal q = new BigDecimal(5).subtract(p);

        BigDecimal result = new BigDecimal(0);
        // Rounds down when the step below is closer, up otherwise. 12.37 has p 2 and q 3, so 0.02
        // comes off to give 12.35; 12.38 has p 3 and q 2, so 0.02 is added to give 12.40. With p
        // 0, q is 5 and nothing changes.
        if (q.compareTo(p) == 1) {
            result = newamount.subtract(p.divide(new BigDecimal(100)));
        } else {
            result = newamount.add((q.divide(new BigDecimal(100))));
        }
        // Restores the sign removed at the top, so refund balances stay negative after rounding.
        if (amount.compareTo(BigDecimal.ZERO) == -1) {
            result = result.multiply(new BigDecimal(-1));
        }
        return result;
    }

    /**
     * Handles a tender click. It loads the tender list from the adapter and runs the branch for
     * the button id; if the balance has then reached zero, it disables the tender buttons and
     * reports the result. Last, it refreshes the balance views and the list. A branch that returns
     * early (a failed check, a return on an unsupported gateway, or a missing customer) skips the
     * finish check and the refresh; a break keeps them.
     */
    @Override
    public void onClick(View view) {

        // Starts from the adapter's current list, so tenders added in this click append to what
        // the adapter already shows.
        payments = mAdapter.getData();

        preference = PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext());
        // Rereads the nickel preference on each click, so a change in settings takes effect
        // without a new listener.
        nickel = preference.getString("nickel", "");

        switch (view.getId()) {
            // Five-dollar bill: records cash of at most the amount owed and moves the balance by
            // the full five, so any excess becomes change. For a sale of 3.42 with nickel off, the
            // entry is 3.42 and the balance becomes -1.58.
            case R.id.fivedollar:
                // Balance before the bill, kept for the rounding report below.
                BigDecimal tempBal0 = this.balance;

                // Refund side: the amount owed back is the magnitude of the negative balance, and
                // the entry is recorded as a negative amount.
                if (this.balance.compareTo(BigDecimal.ZERO) < 0) {
                    Log.d("NEGATE", FIVE.negate().toString());
                    // When less than five is owed back, the entry is the whole remaining balance
                    // (nickel-rounded if the option is on); otherwise it is -5. A refund of -7.00
                    // gets -5 and moves to -2.00; a second click gets -2.00 and moves to 3.00,
                    // which ends the refund.
                    if ((this.balance.negate()).compareTo(FIVE) < 0) {
                        if (nickel.equals("1")) {
                            pt = new PaymentType(PAYMENT_TYPE[0],
                                    nearestnickel(this.balance), "", "0", "");
                        } else {
                            pt = new PaymentType(PAYMENT_TYPE[0], this.balance,
                                    "", "0", "");
                        }

                    } else
                        pt = new PaymentType(PAYMENT_TYPE[0], FIVE.negate(),
                                "", "0", "");

                    payments.add(pt);

                } else {
                    // Sale side: the entry is the smaller of the balance and five, with the
                    // balance rounded to the nickel when the option is on.
                    if (this.balance.compareTo(FIVE) < 0) {
                        if (nickel.equals("1")) {
                            pt = new PaymentType(PAYMENT_TYPE[0],
                                    nearestnickel(this.balance), "", "0", "");
                        } else {
                            pt = new PaymentType(PAYMENT_TYPE[0], this.balance,
                                    "", "0", "");
                        }

                    } else {
                        pt = new PaymentType(PAYMENT_TYPE[0], FIVE, "", "0", "");

                    }
                    payments.add(pt);

                }
                // Moves the balance by the full face value in either mode. The entry above may be
                // smaller, and the difference is the change due.
                this.balance = refund ? this.balance.add(FIVE)
                        : this.balance.subtract(FIVE);

                // Once a sale is paid off with nickel rounding on, the rounding difference goes to
                // the host. For 3.42 paid with a five, the entry is 3.40 and the host receives
                // -0.02.
                if (this.balance.compareTo(BigDecimal.ZERO) <= 0
                        && !refund && nickel.equals("1"))
                    addRoundingtoGrid(tempBal0, FIVE);

                // Same report for a refund, whose balance finishes at zero or above.
                if (this.balance.compareTo(BigDecimal.ZERO) >= 0 && refund
                        && nickel.equals("1"))
                    addRoundingtoGrid(tempBal0, FIVE);

                // Shows the new balance in the keypad field, using the parentheses form for
                // negatives.
                balance_edittext.setText(getBalanceText(this.balance));
                break;

            // Ten-dollar bill: the same steps as the five-dollar case, with a face value of ten.
            case R.id.tendollar:
                BigDecimal tempBal1 = this.balance;
                if (this.balance.compareTo(BigDecimal.ZERO) < 0) {
                    if ((this.balance.negate()).compareTo(TEN) < 0) {
                        if (nickel.equals("1")) {
                            pt = new PaymentType(PAYMENT_TYPE[0],
                                    nearestnickel(this.balance), "", "0", "");
                        } else {
                            pt = new PaymentType(PAYMENT_TYPE[0], this.balance,
                                    "", "0", "");
                        }

                    } else
                        pt = new PaymentType(PAYMENT_TYPE[0], TEN.negate(), "",
                                "0", "");
                    payments.add(pt);

                } else {
                    if (this.balance.compareTo(TEN) < 0) {
                        if (nickel.equals("1")) {
                            pt = new PaymentType(PAYMENT_TYPE[0],
                                    nearestnickel(this.balance), "", "0", "");
                        } else {
                            pt = new PaymentType(PAYMENT_TYPE[0], this.balance,
                                    "", "0", "");
                        }

                    } else {
                        pt = new PaymentType(PAYMENT_TYPE[0], TEN, "", "0", "");

                    }
                    payments.add(pt);
                }

                this.balance = refund ? this.balance.add(TEN)
                        : this.balance.subtract(TEN);

                if (this.balance.compareTo(BigDecimal.ZERO) <= 0
                        && !refund && nickel.equals("1"))
                    addRoundingtoGrid(tempBal1, TEN);

                if (this.balance.compareTo(BigDecimal.ZERO) >= 0 && refund
                        && nickel.equals("1"))
                    addRoundingtoGrid(tempBal1, TEN);

                balance_edittext.setText(getBalanceText(this.balance));
                break;
            // Twenty-dollar bill: the same steps as the five-dollar case, with a face value of
            // twenty.
            case R.id.twentydollar:
                BigDecimal tempBal2 = this.balance;
                if (this.balance.compareTo(BigDecimal.ZERO) < 0) {
                    if ((this.balance.negate()).compareTo(TWENTY) < 0) {
                        if (nickel.equals("1")) {
                            pt = new PaymentType(PAYMENT_TYPE[0],
                                    nearestnickel(this.balance), "", "0", "");
                        } else {
                            pt = new PaymentType(PAYMENT_TYPE[0], this.balance,
                                    "", "0", "");
                        }

                    } else
                        pt = new PaymentType(PAYMENT_TYPE[0], TWENTY.negate(),
                                "", "0", "");
                    payments.add(pt);

                } else {
                    if (this.balance.compareTo(TWENTY) < 0) {
                        if (nickel.equals("1")) {
                            pt = new PaymentType(PAYMENT_TYPE[0],
                                    nearestnickel(this.balance), "", "0", "");
                        } else {
                            pt = new PaymentType(PAYMENT_TYPE[0], this.balance,
                                    "", "0", "");
                        }

                    } else {
                        pt = new PaymentType(PAYMENT_TYPE[0], TWENTY, "", "0",
                                "");

                    }
                    payments.add(pt);
                }
                this.balance = refund ? this.balance.add(TWENTY)
                        : this.balance.subtract(TWENTY);

                if (this.balance.compareTo(BigDecimal.ZERO) <= 0
                        && !refund && nickel.equals("1"))
                    addRoundingtoGrid(tempBal2, TWENTY);

                if (this.balance.compareTo(BigDecimal.ZERO) >= 0 && refund
                        && nickel.equals("1"))
                    addRoundingtoGrid(tempBal2, TWENTY);

                balance_edittext.setText(getBalanceText(this.balance));
                break;

            // Fifty-dollar bill: the same steps as the five-dollar case, with a face value of
            // fifty.
            case R.id.fiftydollar:
                BigDecimal tempBal3 = this.balance;
                if (this.balance.compareTo(BigDecimal.ZERO) < 0) {
                    if ((this.balance.negate()).compareTo(FIFTY) < 0) {
                        if (nickel.equals("1")) {
                            pt = new PaymentType(PAYMENT_TYPE[0],
                                    nearestnickel(this.balance), "", "0", "");
                        } else {
                            pt = new PaymentType(PAYMENT_TYPE[0], this.balance,
                                    "", "0", "");
                        }

                    } else
                        pt = new PaymentType(PAYMENT_TYPE[0], FIFTY.negate(),
                                "", "0", "");
                    payments.add(pt);

                } else {
                    if (this.balance.compareTo(FIFTY) < 0) {
                        if (nickel.equals("1")) {
                            pt = new PaymentType(PAYMENT_TYPE[0],
                                    nearestnickel(this.balance), "", "0", "");
                        } else {
                            pt = new PaymentType(PAYMENT_TYPE[0], this.balance,
                                    "", "0", "");
                        }

                    } else {
                        pt = new PaymentType(PAYMENT_TYPE[0], FIFTY, "", "0",
                                "");

                    }
                    payments.add(pt);
                }
                this.balance = refund ? this.balance.add(FIFTY)
                        : this.balance.subtract(FIFTY);

                if (this.balance.compareTo(BigDecimal.ZERO) <= 0
                        && !refund && nickel.equals("1"))
                    addRoundingtoGrid(tempBal3, FIFTY);

                if (this.balance.compareTo(BigDecimal.ZERO) >= 0 && refund
                        && nickel.equals("1"))
                    addRoundingtoGrid(tempBal3, FIFTY);

                balance_edittext.setText(getBalanceText(this.balance));
                break;

            // Round-up: records the balance as cash (nickel-rounded if the option is on) and moves
            // the balance by its value rounded up to a whole amount, so the difference becomes
            // change.
            case R.id.roundup:
                BigDecimal tempBal4 = this.balance;
                // RoundingMode.UP rounds away from zero, so 12.37 becomes 13 and -12.37 becomes
                // -13; abs below makes the step move toward zero in both modes. A sale of 12.37
                // records 12.37 and leaves -0.63.
                bal = this.balance.setScale(0, RoundingMode.UP);
                if (nickel.equals("1")) {
                    pt = new PaymentType(PAYMENT_TYPE[0],
                            nearestnickel(this.balance), "", "0", "");
                } else {
                    pt = new PaymentType(PAYMENT_TYPE[0], this.balance, "", "0",
                            "");
                }
                payments.add(pt);

                this.balance = refund ? this.balance.add(bal.abs())
                        : this.balance.subtract(bal.abs());

                if (this.balance.compareTo(BigDecimal.ZERO) <= 0
                        && !refund && nickel.equals("1"))
                    addRoundingtoGrid(tempBal4, bal);

                if (this.balance.compareTo(BigDecimal.ZERO) >= 0 && refund
                        && nickel.equals("1"))
                    addRoundingtoGrid(tempBal4, bal);

                break;
            // Cash for the amount typed on the keypad. With nickel on, the amount must be nonzero
            // and end in 0 or 5; with it off, any amount is taken. In both cases the entry is
            // capped at what is owed, while the balance moves by the full amount typed.
            case R.id.cash:
                preference = PreferenceManager
                        .getDefaultSharedPreferences(context
                                .getApplicationContext());
                nickel = preference.getString("nickel", "");

                // getEdittextValue drops the parentheses, so this is the typed magnitude; a
                // negative value here comes only from text with a minus sign.
                bal = getEdittextValue(balance_edittext);

                if (nickel.equals("1")) {

                    // A minus-signed amount is refused on a sale, whose balance is positive.
                    if (balance.compareTo(BigDecimal.ZERO) > 0
                            && bal.compareTo(BigDecimal.ZERO) < 0) {
                        toast_message(context.getResources().getString(
                                R.string.enterPos));
                        return;
                    }

                    // On a refund, a minus-signed amount is taken as its magnitude, because the
                    // refund arithmetic below expects a positive tender.
                    if (balance.compareTo(BigDecimal.ZERO) < 0
                            && bal.compareTo(BigDecimal.ZERO) < 0) {
                        bal = checkNegative(bal);
                    }

                    // Tests the text of the amount: 0.00 is refused as a zero sale, and the last
                    // character must be 0 or 5, so 12.35 passes and 12.37 is refused.
                    String bd = bal.toString();
                    String trunc;
                    if (bd.equals(EMPTY)) {
                        Toast.makeText(
                                context,
                                "You cannot ring up Zero dollar transactions when you have the Round Nickel option selected",
                                Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // Balance before this tender, kept for the rounding report.
                        BigDecimal tempBal = this.balance;
                        trunc = bd.substring(bd.length() - 1);
                        if (trunc.equals("0") || trunc.equals("5")) {
                            if (balance.compareTo(BigDecimal.ZERO) < 0
                                    && bal.compareTo(BigDecimal.ZERO) < 0) {
                                bal = checkNegative(bal);
                            }

                            // Refund with a positive tender: if more is typed than is owed back,
                            // the entry is the whole remaining balance; otherwise it is the typed
                            // amount negated.
                            if (bal.compareTo(BigDecimal.ZERO) > 0
                                    && balance.compareTo(BigDecimal.ZERO) < 0) {
                                if ((this.balance.negate()).compareTo(bal) < 0) {
                                    if (nickel.equals("1")) {
                                        pt = new PaymentType(PAYMENT_TYPE[0],
                                                nearestnickel(this.balance), "",
                                                "0", "");
                                    } else {
                                        pt = new PaymentType(PAYMENT_TYPE[0],
                                                this.balance, "", "0", "");
                                    }

                                } else
                                    pt = new PaymentType(PAYMENT_TYPE[0],
                                            bal.negate(), "", "0", "");

                                payments.add(pt);

                            } else {
                                // Sale: the entry is the nickel-rounded balance when the tender is
                                // larger, or the tender itself otherwise. For 12.37 owed and 20.00
                                // typed, the entry is 12.35 and the balance becomes -7.63.
                                if (balance.compareTo(bal) < 0) {
                                    if (nickel.equals("1")) {
                                        pt = new PaymentType(PAYMENT_TYPE[0],
                                                nearestnickel(this.balance), "",
                                                "0", "");
                                    } else {
                                        pt = new PaymentType(PAYMENT_TYPE[0],
                                                this.balance, "", "0", "");
                                    }

                                } else
                                    pt = new PaymentType(PAYMENT_TYPE[0], bal,
                                            "", "0", "");

                                payments.add(pt);

                            }

                            // Moves the balance by the full amount typed, not by the entry, so any
                            // excess becomes change.
                            balance = refund ? balance.add(bal) : balance
                                    .subtract(bal);
                            Log.d("balNick", "" + balance.toString());

                            // Reports the rounding difference once the balance reaches or passes
                            // zero. The one-argument form reads the typed amount from the keypad
                            // field, so it must run before refresh rewrites that field at the end
                            // of onClick.
                            if (this.balance.compareTo(BigDecimal.ZERO) <= 0
                                    && !refund && nickel.equals("1"))
                                addRoundingtoGrid(tempBal);

                            if (this.balance.compareTo(BigDecimal.ZERO) >= 0
                                    && refund && nickel.equals("1"))
                                addRoundingtoGrid(tempBal);

                        } else {
                            // Shown for an amount whose last digit is not 0 or 5; nothing is
                            // recorded and the balance is unchanged.
                            Toast.makeText(context,
                                    "Cents need to end with a Zero or Five",
                                    Toast.LENGTH_LONG).show();

                        }
                    }
                } else {
                    // Nickel off: the same sign checks and entry cap as above, without the zero
                    // and five-cent tests. For 12.37 owed and 20.00 typed, the entry is 12.37 and
                    // the balance becomes -7.63.
                    if (balance.compareTo(BigDecimal.ZERO) > 0
                            && bal.compareTo(BigDecimal.ZERO) < 0) {
                        toast_message(context.getResources().getString(
                                R.string.enterPos));
                        return;
                    }

                    if (balance.compareTo(BigDecimal.ZERO) < 0
                            && bal.compareTo(BigDecimal.ZERO) < 0) {
                        bal = checkNegative(bal);
                    }

                    // Refund with a positive tender, recorded as a negative amount and capped at
                    // what is owed back.
                    if (bal.compareTo(BigDecimal.ZERO) > 0
                            && balance.compareTo(BigDecimal.ZERO) < 0) {
                        if ((this.balance.negate()).compareTo(bal) < 0) {
                            if (nickel.equals("1")) {
                                pt = new PaymentType(PAYMENT_TYPE[0],
                                        nearestnickel(this.balance), "", "0",
                                        "");
                            } else {
                                pt = new PaymentType(PAYMENT_TYPE[0],
                                        this.balance, "", "0", "");
                            }

                        } else {
                            pt = new PaymentType(PAYMENT_TYPE[0], bal.negate(),
                                    "", "0", "");

                        }
                        payments.add(pt);

                    }

                    else {
                        // Sale, with the entry capped at the balance.
                        if (balance.compareTo(bal) < 0) {
                            if (nickel.equals("1")) {
                                pt = new PaymentType(PAYMENT_TYPE[0],
                                        nearestnickel(this.balance), "", "0",
                                        "");
                            } else {
                                pt = new PaymentType(PAYMENT_TYPE[0],
                                        this.balance, "", "0", "");
                            }

                        } else {
                            pt = new PaymentType(PAYMENT_TYPE[0], bal, "", "0",
                                    "");

                        }
                        payments.add(pt);

                    }

                    // The balance moves by the full tender; the finish check after the switch
                    // reports the overshoot.
                    this.balance = refund ? this.balance.add(bal)
                            : this.balance.subtract(bal);
                }

                break;
            // All other buttons: debit, credit, gift card, the ebt button (which records a check)
            // and to-account. The typed amount is stored in the shared bal field first.
            default:
                bal = getEdittextValue(balance_edittext);

                // Refuses a tender larger than what is owed. && binds tighter than ||, so the test
                // is either a sale whose balance minus the tender is below zero, or a refund whose
                // owed magnitude minus the tender is below zero. Owing 20.00 and typing 25.00
                // gives -5.00 and is refused, unlike cash, which allows change.
                if (!refund
                        && this.balance.subtract(bal).compareTo(
                        BigDecimal.ZERO) == -1
                        || refund
                        && (this.balance.negate()).subtract(bal).compareTo(
                        BigDecimal.ZERO) == -1) {
                    Toast.makeText(context, R.string.cantProcess,
                            Toast.LENGTH_LONG).show();
                    // break leaves the outer switch, so the finish check and refresh still run
                    // with the balance unchanged.
                    break;
                }
                Log.d("CSPOS-payment", paymentprocessor);
                switch (view.getId()) {
                    // Debit is recorded locally under express checkout. Otherwise it goes to the
                    // gateway as a return when the amount shows as negative, or as a sale when it
                    // does not.
                    case R.id.debit:

                        // Express checkout records the debit at once, with no gateway call and no
                        // authorization data.
                        if (expresscheckout) {
                            if (balance.compareTo(BigDecimal.ZERO) > 0
                                    && bal.compareTo(BigDecimal.ZERO) < 0) {
                                toast_message(context.getResources().getString(
                                        R.string.enterPos));
                                return;
                            }

                            // Rereads the amount into a local, so the sign handling below works on
                            // a copy rather than the shared field.
                            BigDecimal bal1 = getEdittextValue(balance_edittext);

                            if (balance.compareTo(BigDecimal.ZERO) < 0
                                    && bal1.compareTo(BigDecimal.ZERO) < 0) {
                                bal1 = checkNegative(bal1);
                            }

                            // On a refund, the positive tender is stored as a negative entry to
                            // match the negative balance; the balance still moves by the positive
                            // value.
                            if (bal1.compareTo(BigDecimal.ZERO) > 0
                                    && balance.compareTo(BigDecimal.ZERO) < 0) {

                                pt = new PaymentType(PAYMENT_TYPE[2],
                                        bal1.negate(), "", "0", "");
                                payments.add(pt);

                            } else {
                                pt = new PaymentType(PAYMENT_TYPE[2], bal1, "",
                                        "0", "");

                                payments.add(pt);
                            }
                            balance = refund ? balance.add(bal1) : balance
                                    .subtract(bal1);
                        } else {

                            // The amount counts as negative when the field shows the parentheses
                            // form that getBalanceText gives negatives, or when it holds a minus
                            // sign. charAt(0) needs a non-empty field.
                            if (balance_edittext.getText().toString().charAt(0) == '('
                                    || getEdittextValue(balance_edittext)
                                    .compareTo(BigDecimal.ZERO) < 0) {
                                // Negative amounts are sent to the processor as returns
                                switch (paymentprocessor) {
                                    // dejavooemv return: the result array has the status in slot
                                    // 0, then the values handed to update_balance as auth code,
                                    // approved amount, reference number and last four in slots 1
                                    // to 4.
                                    case "dejavooemv":
                                        PaymentListener dpListener = new PaymentListener() {
                                            @Override
                                            public void onResult(String[] result) {

                                                // Only the exact status strings Approved and
                                                // Partially approved record a tender. Any other
                                                // status is shown in a dialog, and the balance stays
                                                // as it was.
                                                switch (result[0]) {
                                                    case "Approved":
                                                        // bal here is the outer field, read when the result
                                                        // arrives rather than copied at the click, so a full
                                                        // approval records whatever that field holds at that
                                                        // time.
                                                        update_balance(bal, PAYMENT_TYPE[2], result[1], result[3], result[4]);
                                                        break;
                                                    case "Partially approved":
                                                        // A partial approval records only the approved
                                                        // amount from slot 2, so the rest stays owed.
                                                        BigDecimal Approved_Amount = new BigDecimal(result[2]);
                                                        update_balance(Approved_Amount, PAYMENT_TYPE[2], result[1], result[3], result[4]);
                                                        break;
                                                    default:
                                                        alert_message(result[0]);
                                                }

                                            }
                                        };
                                        // Every gateway call here is given this same string array
                                        // resource, loaded again for each call.
                                        String[] dpresources = context.getResources().getStringArray(R.array.chaseResources);
                                        dejavooEMV dejavooemv = new dejavooEMV(context, dpListener, dpresources);
                                        // Sends the amount as text; it is positive because
                                        // getEdittextValue dropped the parentheses, and the
                                        // operation word selects a return.
                                        dejavooemv.execute("Debit", "Return", bal.toString());
                                        break;
                                    // velocityemv return: slot 1 becomes the auth code and slot 3
                                    // the last four, with an empty reference number.
                                    case "velocityemv":
                                        PaymentListener velemvListener = new PaymentListener() {
                                            @Override
                                            public void onResult(String[] result) {

                                                switch (result[0]) {
                                                    case "Approved":
                                                        update_balance(bal, PAYMENT_TYPE[2], result[1], "", result[3]);
                                                        break;
                                                    case "Partially approved":
                                                        BigDecimal Approved_Amount = new BigDecimal(result[2]);
                                                        update_balance(Approved_Amount, PAYMENT_TYPE[2], result[1], "", result[3]);
                                                        break;
                                                    default:
                                                        alert_message(result[0]);
                                                }

                                            }
                                        };
                                        String[] velemvresources = context.getResources().getStringArray(R.array.chaseResources);
                                        VelocityEMV velocityemv = new VelocityEMV(context, velemvListener, velemvresources);
                                        // The first argument selects the transaction; the debit
                                        // sale below passes a different code.
                                        velocityemv.execute("DB01", "debit", bal.toString());
                                        break;
                                    // chasepaymentech return: the listener passes the raw response
                                    // in slot 1 to extract_response, which reads the approved
                                    // amount and card type from it. The recorded amount therefore
                                    // comes from the gateway's reply, not from bal.
                                    case "chasepaymentech":
                                        PaymentListener chaseListener = new PaymentListener() {
                                            @Override
                                            public void onResult(String[] result) {
                                                switch (result[0]) {
                                                    case "Approved":
                                                        extract_response(result[1]);
                                                        break;
                                                    case "Partially approved":
                                                        extract_response(result[1]);
                                                        break;
                                                    default:
                                                        alert_message(result[0]);
                                                }
                                            }
                                        };
                                        String[] chaseresources = context.getResources().getStringArray(R.array.chaseResources);
                                        chasepaymentech chase = new chasepaymentech(context, chaseListener, chaseresources);
                                        // This gateway is handed the BigDecimal amount itself
                                        // rather than its text.
                                        chase.execute("return", "debit", bal);
                                        break;
                                    // A gateway with no return path here refuses the negative
                                    // amount with a toast, and the return skips the finish check
                                    // and refresh.
                                    default:
                                        Toast.makeText(context, R.string.negval,
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                }
                                // Ends the debit case once a return has started, so the sale
                                // switch below does not also run.
                                break;
                            }
                            // Debit sale for the same gateways; the amount is positive here.
                            switch (paymentprocessor) {
                                case "dejavooemv":
                                    PaymentListener dpListener = new PaymentListener() {
                                        @Override
                                        public void onResult(String[] result) {

                                            switch (result[0]) {
                                                case "Approved":
                                                    update_balance(bal, PAYMENT_TYPE[2], result[1], result[3], result[4]);
                                                    break;
                                                case "Partially approved":
                                                    BigDecimal Approved_Amount = new BigDecimal(result[2]);
                                                    update_balance(Approved_Amount, PAYMENT_TYPE[2], result[1], result[3], result[4]);
                                                    break;
                                                default:
                                                    alert_message(result[0]);
                                            }

                                        }
                                    };
                                    String[] dpresources = context.getResources().getStringArray(R.array.chaseResources);
                                    dejavooEMV dejavooemv = new dejavooEMV(context, dpListener, dpresources);
                                    // The operation word selects a sale for this gateway.
                                    dejavooemv.execute("Debit", "Sale", bal.toString());

                                    break;
                                case "velocityemv":
                                    //DBEMV
                                    PaymentListener velemvListener = new PaymentListener() {
                                        @Override
                                        public void onResult(String[] result) {

                                            switch (result[0]) {
                                                case "Approved":
                                                    update_balance(bal, PAYMENT_TYPE[2], result[1], "", result[3]);
                                                    break;
                                                case "Partially approved":
                                                    BigDecimal Approved_Amount = new BigDecimal(result[2]);
                                                    update_balance(Approved_Amount, PAYMENT_TYPE[2], result[1], "", result[3]);
                                                    break;
                                                default:
                                                    alert_message(result[0]);
                                            }

                                        }
                                    };
                                    String[] velemvresources = context.getResources().getStringArray(R.array.chaseResources);
                                    VelocityEMV velocityemv = new VelocityEMV(context, velemvListener, velemvresources);
                                    // Same listener logic as the return, with the sale code as the
                                    // first argument.
                                    velocityemv.execute("DB00", "debit", bal.toString());
                                    break;
                                case "chasepaymentech":
                                    //DB
                                    PaymentListener chaseListener = new PaymentListener() {
                                        @Override
                                        public void onResult(String[] result) {
                                            switch (result[0]) {
                                                case "Approved":
                                                    extract_response(result[1]);
                                                    break;
                                                case "Partially approved":
                                                    extract_response(result[1]);
                                                    break;
                                                default:
                                                    alert_message(result[0]);
                                            }
                                        }
                                    };
                                    String[] chaseresources = context.getResources().getStringArray(R.array.chaseResources);
                                    chasepaymentech chase = new chasepaymentech(context, chaseListener, chaseresources);
                                    // Starts a purchase; the gateway's reply is parsed by
                                    // extract_response, as for the return.
                                    chase.execute("purchase", "debit", bal);

                                    break;
                                // Any other gateway key, including velocity and usaepay, which
                                // have only credit paths here, records the debit locally at once
                                // and moves the balance.
                                default:
                                    pt = new PaymentType(PAYMENT_TYPE[2], bal, "", "0",
                                            "");

                                    payments.add(pt);

                                    balance = refund ? balance.add(bal)
                                            : balance.subtract(bal);
                                    break;
                            }
                        }
                        break;

                    // Credit follows the same structure as debit, with the velocity gateway added
                    // for sale and return and usaepay for sale only.
                    case R.id.credit:

                        // Express checkout records credit locally, as it does for debit.
                        if (expresscheckout) {
                            if (balance.compareTo(BigDecimal.ZERO) > 0
                                    && bal.compareTo(BigDecimal.ZERO) < 0) {
                                toast_message(context.getResources().getString(
                                        R.string.enterPos));
                                return;
                            }

                            BigDecimal bal1 = getEdittextValue(balance_edittext);

                            if (balance.compareTo(BigDecimal.ZERO) < 0
                                    && bal1.compareTo(BigDecimal.ZERO) < 0) {
                                bal1 = checkNegative(bal1);
                            }

                            if (bal1.compareTo(BigDecimal.ZERO) > 0
                                    && balance.compareTo(BigDecimal.ZERO) < 0) {
                                pt = new PaymentType(PAYMENT_TYPE[1],
                                        bal1.negate(), "", "0", "");
                                payments.add(pt);

                            } else {
                                pt = new PaymentType(PAYMENT_TYPE[1], bal1, "",
                                        "0", "");
                                payments.add(pt);
                            }
                            balance = refund ? balance.add(bal1) : balance
                                    .subtract(bal1);
                        } else {

                            if (balance_edittext.getText().toString().charAt(0) == '('
                                    || getEdittextValue(balance_edittext)
                                    .compareTo(BigDecimal.ZERO) < 0) {
                                // Negative amounts are sent to the processor as returns
                                switch (paymentprocessor) {
                                    // velocity return: the progress dialog is handed to the
                                    // gateway class and dismissed first thing in the listener.
                                    case "velocity":
                                        progressDialog = new ProgressDialog(context);
                                        PaymentListener velListener = new PaymentListener() {
                                            @Override
                                            public void onResult(String[] result) {
                                                progressDialog.dismiss();
                                                Log.d("velocity result - ", result[0] + result[1]);
                                                // Status AP records the full amount in bal; PARTIAL
                                                // AP records the approved amount from slot 2; any
                                                // other status, or a null one, is shown in a dialog.
                                                // The auth code comes from slot 1, while the
                                                // reference and last four are recorded as empty and
                                                // 0.
                                                if (result[0] != null) {
                                                    if (result[0].equals("AP"))
                                                        update_balance(bal, PAYMENT_TYPE[1], result[1], "", "0");
                                                    else if (result[0].equals("PARTIAL AP")) {
                                                        BigDecimal Approved_Amount = new BigDecimal(result[2]);
                                                        update_balance(Approved_Amount, PAYMENT_TYPE[1], result[1], "", "0");
                                                    } else
                                                        alert_message(result[0]);
                                                } else {
                                                    alert_message("Transaction Falied");
                                                }
                                            }
                                        };
                                        velocity velocity = new velocity(context, progressDialog, velListener);
                                        velocity.runTransaction("P2PE ReturnUnlinked", bal, null);
                                        break;
                                    case "dejavooemv":
                                        PaymentListener dpListener = new PaymentListener() {
                                            @Override
                                            public void onResult(String[] result) {

                                                switch (result[0]) {
                                                    case "Approved":
                                                        update_balance(bal, PAYMENT_TYPE[1], result[1], result[3], result[4]);
                                                        break;
                                                    case "Partially approved":
                                                        BigDecimal Approved_Amount = new BigDecimal(result[2]);
                                                        update_balance(Approved_Amount, PAYMENT_TYPE[1], result[1], result[3], result[4]);
                                                        break;
                                                    default:
                                                        alert_message(result[0]);
                                                }
                                            }
                                        };
                                        String[] dpresources = context.getResources().getStringArray(R.array.chaseResources);
                                        dejavooEMV dejavooemv = new dejavooEMV(context, dpListener, dpresources);
                                        // dejavooemv credit return, with the same slot layout as
                                        // the debit listener.
                                        dejavooemv.execute("credit", "Return", bal.toString());
                                        break;
                                    case "velocityemv":
                                        PaymentListener velemvListener = new PaymentListener() {
                                            @Override
                                            public void onResult(String[] result) {

                                                switch (result[0]) {
                                                    case "Approved":
                                                        update_balance(bal, PAYMENT_TYPE[1], result[1], "", result[3]);
                                                        break;
                                                    case "Partially approved":
                                                        BigDecimal Approved_Amount = new BigDecimal(result[2]);
                                                        update_balance(Approved_Amount, PAYMENT_TYPE[1], result[1], "", result[3]);
                                                        break;
                                                    default:
                                                        alert_message(result[0]);
                                                }

                                            }
                                        };
                                        String[] velemvresources = context.getResources().getStringArray(R.array.chaseResources);
                                        VelocityEMV velocityemv = new VelocityEMV(context, velemvListener, velemvresources);
                                        velocityemv.execute("CCR9", "credit", bal.toString());
                                        break;
                                    case "chasepaymentech":
                                        PaymentListener chaseListener = new PaymentListener() {
                                            @Override
                                            public void onResult(String[] result) {
                                                switch (result[0]) {
                                                    case "Approved":
                                                        extract_response(result[1]);
                                                        break;
                                                    case "Partially approved":
                                                        extract_response(result[1]);
                                                        break;
                                                    default:
                                                        alert_message(result[0]);
                                                }
                                            }
                                        };
                                        String[] chaseresources = context.getResources().getStringArray(R.array.chaseResources);
                                        chasepaymentech chase = new chasepaymentech(context, chaseListener, chaseresources);
                                        chase.execute("return", "credit", bal);
                                        break;
                                    // usaepay and unknown keys have no credit return here, so the
                                    // negative amount is refused and onClick returns.
                                    default:
                                        Toast.makeText(context, R.string.negval,
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                }
                                break;
                            }
                            switch (paymentprocessor) {
                                // velocity sale, handled with the same listener logic as the
                                // return.
                                case "velocity":
                                    progressDialog = new ProgressDialog(context);
                                    PaymentListener velListener = new PaymentListener() {
                                        @Override
                                        public void onResult(String[] result) {
                                            progressDialog.dismiss();
                                            Log.d("velocity result", result[0] + result[1]);
                                            if (result[0] != null) {
                                                if (result[0].equals("AP"))
                                                    update_balance(bal, PAYMENT_TYPE[1], result[1], "", "0");
                                                else if (result[0].equals("PARTIAL AP")) {
                                                    BigDecimal Approved_Amount = new BigDecimal(result[2]);
                                                    update_balance(Approved_Amount, PAYMENT_TYPE[1], result[1], "", "0");
                                                } else
                                                    alert_message(result[0]);
                                            } else {
                                                alert_message("Transaction Falied");
                                            }
                                        }
                                    };
                                    velocity velocity = new velocity(context, progressDialog, velListener);
                                    velocity.runTransaction("P2PE AuthorizeAndCapture", bal, null);
                                    break;
                                // usaepay sale: the result comes back through
                                // OnGatewayResultListener as a result code and a Bundle.
                                case "usaepay":
                                    progressDialog =  new ProgressDialog(context);
                                    OnGatewayResultListener gateResultListner = new OnGatewayResultListener() {

                                        @Override
                                        public void onGatewayResult(int requestCode, int resultCode, Bundle data) {
                                            // A RESULT_OK code is read as a TransactionResponse
                                            // under the key result; any other code shows a generic
                                            // dialog and records nothing.
                                            if(resultCode == Activity.RESULT_OK){
                                                //A TransactionResponse object has been returned.
                                                //All USAePay transactions return a TransactionResponse.
                                                TransactionResponse response = data.getParcelable("result");

                                                // An Approved result, compared ignoring case,
                                                // records the full bal with the auth code and the
                                                // reference number as text; any other result text is
                                                // shown in a dialog.
                                                if(response.getResult().equalsIgnoreCase("Approved")) {
                                                    update_balance(bal, PAYMENT_TYPE[1], response.getAuthCode(), String.valueOf(response.getRefNum()),"0");

                                                }else
                                                    alert_message(response.getResult());
                                            }else{
                                                alert_message("exception");
                                            }
                                            // The progress dialog is dismissed on each path, after
                                            // the result is handled.
                                            progressDialog.dismiss();
                                        }
                                    };
                                    usaepay usaepay = new usaepay(context, progressDialog, gateResultListner);
                                    // Starts a sale; this gateway has no return path in this
                                    // listener.
                                    usaepay.runTransaction("sale", bal);
                                    break;
                                case "dejavooemv":
                                    //Credit
                                    PaymentListener dpListener = new PaymentListener() {
                                        @Override
                                        public void onResult(String[] result) {

                                            switch (result[0]) {
                                                case "Approved":
                                                    update_balance(bal, PAYMENT_TYPE[1], result[1], result[3], result[4]);
                                                    break;
                                                case "Partially approved":
                                                    BigDecimal Approved_Amount = new BigDecimal(result[2]);
                                                    update_balance(Approved_Amount, PAYMENT_TYPE[1], result[1], result[3], result[4]);
                                                    break;
                                                default:
                                                    alert_message(result[0]);
                                            }
                                        }
                                    };
                                    String[] dpresources = context.getResources().getStringArray(R.array.chaseResources);
                                    dejavooEMV dejavooemv = new dejavooEMV(context, dpListener, dpresources);
                                    dejavooemv.execute("Credit", "Sale", bal.toString());

                                    break;
                                case "velocityemv":
                                    //CCR1
                                    PaymentListener velemvListener = new PaymentListener() {
                                        @Override
                                        public void onResult(String[] result) {

                                            switch (result[0]) {
                                                case "Approved":
                                                    update_balance(bal, PAYMENT_TYPE[1], result[1], "", result[3]);
                                                    break;
                                                case "Partially approved":
                                                    BigDecimal Approved_Amount = new BigDecimal(result[2]);
                                                    update_balance(Approved_Amount, PAYMENT_TYPE[1], result[1], "", result[3]);
                                                    break;
                                                default:
                                                    alert_message(result[0]);
                                            }

                                        }
                                    };
                                    String[] velemvresources = context.getResources().getStringArray(R.array.chaseResources);
                                    VelocityEMV velocityemv = new VelocityEMV(context, velemvListener, velemvresources);
                                    velocityemv.execute("CCR1", "credit", bal.toString());
                                    break;
                                case "chasepaymentech":
                                    //CC
                                    Log.d("paymentprocessor",paymentprocessor);
                                    PaymentListener chaseListener = new PaymentListener() {
                                        @Override
                                        public void onResult(String[] result) {
                                            switch (result[0]) {
                                                case "Approved":
                                                    extract_response(result[1]);
                                                    break;
                                                case "Partially approved":
                                                    extract_response(result[1]);
                                                    break;
                                                default:
                                                    alert_message(result[0]);
                                            }
                                        }
                                    };
                                    String[] chaseresources = context.getResources().getStringArray(R.array.chaseResources);
                                    chasepaymentech chase = new chasepaymentech(context, chaseListener, chaseresources);
                                    chase.execute("purchase", "credit", bal);
                                    break;
                                // Any other gateway key records the credit locally at once.
                                default:
                                    pt = new PaymentType(PAYMENT_TYPE[1], bal, "", "0", "");

                                    payments.add(pt);

                                    balance = refund ? balance.add(bal)
                                            : balance.subtract(bal);
                                    break;
                            }
                        }
                        break;

                    // Gift card is recorded locally with no gateway call, using the same sign
                    // handling as express checkout.
                    case R.id.giftcard: {
                        if (balance.compareTo(BigDecimal.ZERO) > 0
                                && bal.compareTo(BigDecimal.ZERO) < 0) {
                            toast_message(context.getResources().getString(
                                    R.string.enterPos));
                            return;

                        }

                        BigDecimal bal1 = getEdittextValue(balance_edittext);

                        if (balance.compareTo(BigDecimal.ZERO) < 0
                                && bal1.compareTo(BigDecimal.ZERO) < 0) {
                            bal1 = checkNegative(bal1);
                        }

                        // A refund stores the tender as a negative entry.
                        if (bal1.compareTo(BigDecimal.ZERO) > 0
                                && balance.compareTo(BigDecimal.ZERO) < 0) {

                            pt = new PaymentType(PAYMENT_TYPE[3],
                                    bal1.negate(), "", "0", "");
                            payments.add(pt);

                        } else {
                            pt = new PaymentType(PAYMENT_TYPE[3], bal1, "", "0",
                                    "");
                            payments.add(pt);
                        }

                        // The balance moves by the positive tender in both modes.
                        balance = refund ? balance.add(bal1) : balance
                                .subtract(bal1);
                        break;
                    }

                    // Records a Check tender. The typed amount must equal the balance; the user is
                    // then asked for a check number in a dialog, and the submit handler records
                    // the check and finishes the payment.
                    case R.id.ebt:

                        if (balance.compareTo(BigDecimal.ZERO) > 0
                                && bal.compareTo(BigDecimal.ZERO) < 0) {
                            toast_message(context.getResources().getString(
                                    R.string.enterPos));
                            return;
                        }

                        // compareTo ignores scale, so 20.0 and 20.00 count as equal; any other
                        // amount is refused with a toast.
                        if (balance.compareTo(getEdittextValue(balance_edittext)) != 0) {
                            toast_message("Checks must be equal to total balance!");
                            return;
                        }

                        // The dialog is built here, but its outcome comes later, after onClick has
                        // already run its finish check and refresh with the balance unchanged.
                        AlertDialog.Builder alert = new AlertDialog.Builder(
                                context);

                        alert.setTitle("Enter Check Number");

                        final EditText input = new EditText(context);
                        alert.setView(input);

                        // The null listener is replaced after show(), because getButton returns
                        // the button only once the dialog is shown. Setting the listener on the
                        // button itself keeps the dialog open when the check number is refused.
                        alert.setPositiveButton("Submit", null);

                        alert.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // Canceled.
                                        dialog.dismiss();
                                    }
                                });

                        final AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Validate the check number before dismissing the dialog.
                                if (input.getText().toString().isEmpty()) {
                                    Toast.makeText(context, "Check Number cannot be empty", Toast.LENGTH_LONG).show();
                                } else if (input.getText().toString().length() > 20) {
                                    Toast.makeText(context, "Check Number cannot be greater than 20", Toast.LENGTH_LONG).show();
                                } else {
                                    alertDialog.dismiss();
                                    // Reads the amount again; this local bal hides the outer field
                                    // inside this handler.
                                    BigDecimal bal = getEdittextValue(balance_edittext);
                                    if (balance.compareTo(BigDecimal.ZERO) < 0
                                            && bal.compareTo(BigDecimal.ZERO) < 0) {
                                        bal = checkNegative(bal);
                                    }

                                    // The balance moves before the entry is added, using the local
                                    // amount.
                                    balance = refund ? balance.add(bal) : balance.subtract(bal);
                                    if (bal.compareTo(BigDecimal.ZERO) > 0
                                            && balance.compareTo(BigDecimal.ZERO) < 0) {
                                        bal.negate();
                                    }
                                    // The entry amount is the outer bal field, last set from the
                                    // keypad by a click, and the check number goes in the slot
                                    // other local tenders leave empty.
                                    pt = new PaymentType(PAYMENT_TYPE[6], PaymentFragmentListener.this.bal, input.getText().toString(), "0", "");
                                    payments.add(pt);
                                    // The finish check in onClick ran when the dialog opened, so
                                    // the same check is repeated here once the check is recorded.
                                    if ((refund && balance.compareTo(BigDecimal.ZERO) != -1)
                                            || (!refund && balance.compareTo(BigDecimal.ZERO) != 1)) {
                                        payments = mAdapter.getData();
                                        boolean hasCash = false;
                                        for (PaymentType p : payments) {
                                            // A nonzero Cash entry makes the third argument true;
                                            // with nickel on, the amount passed is then the
                                            // balance rounded to five cents.
                                            if (p.type == "Cash" && p.amount.compareTo(BigDecimal.ZERO) != 0) {
                                                hasCash = true;
                                            }
                                        }

                                        if (!hasCash) {
                                            mListener.onPaymentFinished(true, balance, false);
                                        } else {
                                            if (nickel.equals("1")) {
                                                mListener.onPaymentFinished(true, nearestnickel(balance), true);
                                            } else {
                                                mListener.onPaymentFinished(true, balance, true);
                                            }
                                        }

                                    }
                                }
                            }
                        });

                        break;

                    // To account is allowed only for a chosen customer; customer id 1 or the name
                    // Guest Customer opens the SelectAccountFirst dialog instead.
                    case R.id.toaccount:
                        if (custId != 1 && !custName.equals("Guest Customer")) {
                            if (balance.compareTo(BigDecimal.ZERO) > 0
                                    && bal.compareTo(BigDecimal.ZERO) < 0) {
                                toast_message(context.getResources().getString(
                                        R.string.enterPos));
                                return;

                            }

                            BigDecimal bal1 = getEdittextValue(balance_edittext);

                            if (balance.compareTo(BigDecimal.ZERO) < 0
                                    && bal1.compareTo(BigDecimal.ZERO) < 0) {
                                bal1 = checkNegative(bal1);
                            }

                            // The balance moves before the entry is built.
                            balance = refund ? balance.add(bal1) : balance
                                    .subtract(bal1);
                            if (bal1.compareTo(BigDecimal.ZERO) > 0
                                    && balance.compareTo(BigDecimal.ZERO) < 0) {
                                bal1.negate();
                            }
                            // A refund stores the tender negated, so refund entries are negative
                            // as with the other tenders.
                            pt = new PaymentType(PAYMENT_TYPE[5], refund ? bal1.negate() : bal1, "", "0",
                                    "");
                            payments.add(pt);
                        } else {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted to the UI thread through the Activity, so the context
                                    // must be an Activity; the fragment manager comes from the
                                    // payment fragment.
                                    DialogFragment newFragment = SelectAccountFirst
                                            .newInstance();
                                    newFragment.show(paymentFragment
                                                    .getFragmentManager(),
                                            "SelectAccountFirst");
                                }
                            });
                            // Returns without recording anything, skipping the finish check and
                            // refresh.
                            return;

                        }
                        break;

                    default:

                        break;

                }
                break;
        }

        // Reads the nickel preference once more before the finish check uses it.
        preference = PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext());
        nickel = preference.getString("nickel", "");

        // This runs once the balance has reached zero or crossed it in the sale's direction: 0 or
        // below for a sale, 0 or above for a refund.
        if (refund && balance.compareTo(BigDecimal.ZERO) != -1 || !refund
                && balance.compareTo(BigDecimal.ZERO) != 1) {
            // Disables each tender button so nothing more can be added once the balance is
            // settled.
            paymentFragment.getFive().setEnabled(false);
            paymentFragment.getTen().setEnabled(false);
            paymentFragment.getTwenty().setEnabled(false);
            paymentFragment.getFifty().setEnabled(false);
            paymentFragment.getRoundup().setEnabled(false);
            paymentFragment.getCash().setEnabled(false);
            paymentFragment.getDebit().setEnabled(false);
            paymentFragment.getCredit().setEnabled(false);
            paymentFragment.getGiftCard().setEnabled(false);
            paymentFragment.getEbt().setEnabled(false);
            paymentFragment.getAccount().setEnabled(false);
            // Reloads the list from the adapter before scanning it for cash.
            payments = mAdapter.getData();
            boolean hasCash = false;
            for (PaymentType p : payments) {
                // Looks for any Cash entry with a nonzero amount; only then is the third argument
                // true.
                if (p.type == "Cash" && p.amount.compareTo(BigDecimal.ZERO) != 0) {
                    hasCash = true;
                }
            }

            // Without cash, the balance goes out as it stands and the third argument is false.
            // With cash and nickel on, the balance is rounded first, so -1.58 left after a
            // five-dollar bill goes out as -1.60.
            if (!hasCash) {
                mListener.onPaymentFinished(true, balance, false);
            } else {
                if (nickel.equals("1")) {
                    mListener.onPaymentFinished(true, nearestnickel(balance), true);
                } else {
                    mListener.onPaymentFinished(true, balance, true);
                }
            }

        }

        // Refreshes the views and hands the list back to the adapter on each path that reaches
        // here. This includes the gateway cases, whose balance is moved later by their listener.
        refresh();
        mAdapter.setData(payments);
        mAdapter.notifyDataSetChanged();
        mAdapter.scrollListViewToBottom();
    }

    /**
     * Shows the balance on the round-up button, in the amount field and as the amount remaining,
     * as the payment screen opens and after each click.
     */
    void refresh() {
        // The button label is the balance rounded away from zero to a whole amount, so 12.37 shows
        // as 13 and -12.37 as (13).
        roundup.setText(getBalanceText(balance.setScale(0,
                RoundingMode.UP)));
        // Resets the keypad fragment's str to zero along with the field's text.
        keypadFrag.str = "0.00";
        balance_edittext.setText(getBalanceText(balance));
        // With nickel on, the remaining line shows the exact balance and the cash amount rounded
        // to five cents, such as 12.37/12.35; otherwise it shows only the balance.
        if (nickel.equals("1")) {
            BigDecimal result = nearestnickel(this.balance);
            amountRemaining.setText("Amount Remaining/Cash Remaining:");
            balanceRemain.setText("      " + getBalanceText(balance) + "/"
                    + getBalanceText(result));

        } else {
            balanceRemain.setText(getBalanceText(balance));
        }
    }

    /**
     * Parses a chasepaymentech response held as hex text. It finds fixed hex markers, takes the
     * hex that follows each, converts it with hexToASCII, and records the tender through
     * update_balance. Each marker must be present, because indexOf returns -1 otherwise and the
     * offsets no longer point at the fields.
     */
    protected void extract_response(String response) {
        // Last four: the 8 hex digits after the last 2a, which hexToASCII turns into 4 characters.
        int lastIndex = response.lastIndexOf("2a");
        String last_four = response.substring(lastIndex + 2, lastIndex + 10);
        // Auth code: the hex from just after this 8-digit marker up to the next 1c.
        int first_index = response.indexOf("1c343030");
        String Auth_code_string = response.substring(first_index + 8,
                response.length());
        String Auth_code = Auth_code_string.substring(0,
                Auth_code_string.indexOf("1c"));
        // Approved amount, read the same way after the next marker.
        first_index = response.indexOf("1c313039");
        String Approved_amount_first = response.substring(first_index + 8,
                response.length());
        String Approved_amount = Approved_amount_first.substring(0,
                Approved_amount_first.indexOf("1c"));
        // The amount is in whole cents, so converted digits 1234 give 12.34; dividing by 100
        // always terminates, so no rounding mode is needed.
        BigDecimal amount = new BigDecimal(hexToASCII(Approved_amount))
                .divide(new BigDecimal(100));

        // Card type: the 4 hex digits after its marker, giving 2 characters. 00 makes the tender
        // Debit and anything else Credit, whichever button started the call.
        lastIndex = response.indexOf("1c333030");
        String CardType = hexToASCII(response.substring(lastIndex + 8,
                lastIndex + 12));
        String PaymentType = "Credit";
        if (CardType.equals("00")) {
            PaymentType = "Debit";
        }
        // The reference number is recorded as 0.
        update_balance(amount, PaymentType, hexToASCII(Auth_code), "0",
                hexToASCII(last_four));
    }

    /**
     * Shows a message in a modal dialog with an OK button. If building or showing it throws, for
     * example when called from a thread without a looper, a dialog with the generic failed text is
     * posted to the UI thread instead, so the original message is not shown.
     */
    protected void alert_message(String message) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        } catch (RuntimeException e) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.failed).setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

        }
    }

    /**
     * Posts a long toast to the UI thread, so it can be called from any thread; the context must
     * be an Activity.
     */
    protected void toast_message(final String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message,
                        Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Records a gateway-approved tender on the UI thread: it moves the balance, adds an entry,
     * checks whether the payment is settled, and redraws the balance views and list. Its
     * parameters reach PaymentType in the order type, amount, auth code, last four, reference
     * number, which differs from the order they are declared in.
     */
    protected void update_balance(final BigDecimal bal,
                                  final String payment_type, final String Auth_code,
                                  final String Ref_no, final String last_four) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.trans,
                        Toast.LENGTH_LONG).show();
                // The approved amount moves the balance, so after a partial approval the rest
                // stays owed.
                balance = refund ? balance.add(bal) : balance
                        .subtract(bal);
                Log.d("CSPOS:Lastfour", last_four);
                PaymentType pt = new PaymentType(payment_type, bal, Auth_code, last_four,
                        Ref_no);
                payments.add(pt);
                // The payment is settled when a sale reaches zero or below, or a refund zero or
                // above, as in the finish check in onClick.
                if ((refund && balance.compareTo(BigDecimal.ZERO) != -1)
                        || (!refund && balance.compareTo(BigDecimal.ZERO) != 1)) {
                    // This check looks only at the first entry: an empty list, or a first amount
                    // equal to zero, gives false as the third argument; any other list gives true.
                    payments = mAdapter.getData();
                    if (payments.size() != 0)
                        if (payments.get(0).amount.equals(BigDecimal.ZERO)) {
                            mListener.onPaymentFinished(true, balance, false);
                        } else {
                            mListener.onPaymentFinished(true, balance, true);
                        }
                    else {
                        mListener.onPaymentFinished(true, balance, false);
                    }

                }
                // Redraws the same views as refresh, but the remaining line shows the plain
                // balance without the nickel figure.
                roundup.setText(getBalanceText(balance.setScale(0,
                        RoundingMode.UP)));
                keypadFrag.str = EMPTY;
                balance_edittext.setText(getBalanceText(balance));
                balanceRemain.setText(getBalanceText(balance));
                mAdapter.setData(payments);
                mAdapter.notifyDataSetChanged();
                mAdapter.scrollListViewToBottom();
            }
        });

    }

    /**
     * Reads the field as a BigDecimal, removing the parentheses of the negative form, so (4.50)
     * reads as 4.50; callers use the refund flag, not this value, for the sign. The field must be
     * non-empty and numeric, or charAt or the BigDecimal constructor throws.
     */
    private BigDecimal getEdittextValue(EditText edittext) {
        String str = edittext.getText().toString();
        if (str.charAt(0) == '(') {
            str = str.substring(1, str.length() - 1);
        }
        return new BigDecimal(str);
    }

    /**
     * Formats an amount for display: zero and positives as toString gives them, negatives as their
     * magnitude in parentheses, so -4.50 shows as (4.50).
     */
    public static String getBalanceText(BigDecimal num) {
        return num.compareTo(BigDecimal.ZERO) != -1 ? num.toString() : "("
                + (num.negate()).toString() + ")";
    }

    /**
     * Returns the magnitude of the amount, so -5.00 becomes 5.00 and positives come back
     * unchanged.
     */
    public BigDecimal checkNegative(BigDecimal balEditText) {
        balEditText = balEditText.compareTo(BigDecimal.ZERO) < 0 ? balEditText
                .negate() : balEditText;
        return balEditText;
    }

    /**
     * Reports the nickel rounding difference for a cash tender, taking the tender from the keypad
     * field. For 12.37 owed and 20.00 typed, change is 20.00 - 12.35 = 7.65 and the second term is
     * 20.00 - 12.37 = 7.63, so 7.63 - 7.65 sends -0.02.
     */
    public void addRoundingtoGrid(BigDecimal tempBal) {

        // The context must implement NickelGrid, or this cast throws ClassCastException.
        NickelGrid nick = (NickelGrid) context;

        BigDecimal change = getEdittextValue(balance_edittext).subtract(
                nearestnickel(tempBal));
        Log.d("nickchange", change.toString());
        BigDecimal nickel = nearestnickel(getEdittextValue(balance_edittext))
                .subtract(tempBal);
        Log.d("nickchange1", nickel.toString());
        nickel = nickel.subtract(change);

        nick.nickel(nickel);

    }

    /**
     * Same report for the bill and round-up buttons, with the face value passed in instead of read
     * from the keypad. For 3.42 owed and a five: 5 - 3.40 = 1.60 and 5 - 3.42 = 1.58, so 1.58 -
     * 1.60 sends -0.02.
     */
    public void addRoundingtoGrid(BigDecimal tempBal, BigDecimal whole) {
        NickelGrid nick = (NickelGrid) context;

        BigDecimal change = whole.subtract(nearestnickel(tempBal));
        Log.d("nickchange", change.toString());
        BigDecimal nickel = nearestnickel(whole).subtract(tempBal);
        Log.d("nickchange1", nickel.toString());
        nickel = nickel.subtract(change);
        nick.nickel(nickel);
    }
}
