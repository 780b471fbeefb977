/*
 * Bottom-sheet confirmation for cancelling a payment, shown with the AppBottomSheetDialogTheme
 * style. "No" only closes the sheet. "Yes" asks the hosting PrePaymentActivity to cancel the
 * payment and then closes the sheet.
 */
package com.sydedex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sydedex.R;
import com.sydedex.activity.PrePaymentActivity;

public class PaymentCancelDialog extends BottomSheetDialogFragment {

    private Button no, yes;

    /**
     * Returns a fragment with an empty arguments bundle, since the dialog needs no input.
     */
    public static PaymentCancelDialog newInstance() {
        PaymentCancelDialog fragment = new PaymentCancelDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), getTheme());
        return inflater.inflate(R.layout.cancel_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        no = view.findViewById(R.id.hippo_no);
        yes = view.findViewById(R.id.hippo_yes);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the host to be a PrePaymentActivity. Any other host throws
                // here, the exception is logged and the sheet is still dismissed without
                // cancelling anything.
                try{
                    ((PrePaymentActivity)getActivity()).cancelPayment();
                }catch (Exception e){
                    e.printStackTrace();
                }
                dismiss();
            }
        });
    }

    @Override
    public int getTheme() {
        // The fragment framework reads this style when it builds the bottom-sheet dialog.
        return R.style.AppBottomSheetDialogTheme;
    }
}
