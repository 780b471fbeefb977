/*
 * Groups the app's fixed codes as enums nested in one interface: upload states, file folders,
 * payment methods, task statuses and task types. The payment, status and type enums each pair the
 * number the backend sends with a constant. Each of them offers a linear lookup from that number
 * to the constant, and through it to a string resource and, for statuses, a colour resource.
 */
package com.mivalio.appdata;

import android.content.Context;

import com.mivalio.R;

public interface Constants {

    /**
     * State of an image or document in a custom field list.
     */
    enum ActionEvent {
        LOADING,
        UPLOADING,
        SUCCESSFULLY_UPLOADED
    }

    enum FileType {
        /**
         * directory holds the folder name used for this type of file.
         */
        DOCUMENTS("Documents");

        public final String directory;

        FileType(String directory) {
            this.directory = directory;
        }
    }

    /**
     * Payment method values as the backend sends them (bit flags).
     */
    enum PaymentValue {
        /**
         * CASH and CASH_TO_DELIVERY are separate values that share one display name.
         */
        CASH(8L, R.string.payment_mode_cash),
        CASH_TO_DELIVERY(9L, R.string.payment_mode_cash),
        WALLET(2147483648L, R.string.payment_mode_wallet),
        CARD(4294967296L, R.string.payment_mode_card);

        /**
         * A long because WALLET and CARD are larger than Integer.MAX_VALUE, 2147483647.
         */
        public final long value;
        public final int nameResourceId;

        PaymentValue(long value, int nameResourceId) {
            this.value = value;
            this.nameResourceId = nameResourceId;
        }

        /**
         * The payment mode's name, or the value itself as text for a method not listed here.
         */
        public static String getPymentModeByLongValue(Context context, long value) {
            // Checks each constant in turn and returns the first one whose value is equal; all
            // four values differ.
            for (PaymentValue paymentValue : values()) {
                if (paymentValue.value == value)
                    return context.getString(paymentValue.nameResourceId);
            }
            // For example, an unlisted 16 is shown as the text "16".
            return String.valueOf(value);
        }
    }

    enum TaskStatus {
        /**
         * The values skip 5 and jump to 21, so ordinals and values differ from UNASSIGNED on; look
         * statuses up by value.
         */
        ASSIGNED(0, R.string.status_assigned, R.color.status_assigned),
        STARTED(1, R.string.status_started, R.color.status_started),
        SUCCESSFUL(2, R.string.status_successful, R.color.status_successful),
        FAILED(3, R.string.status_failed, R.color.status_failed),
        ARRIVED(4, R.string.status_arrived, R.color.status_started),
        UNASSIGNED(6, R.string.status_unassigned, R.color.status_unassigned),
        ACCEPTED(7, R.string.status_accepted, R.color.status_assigned),
        DECLINED(8, R.string.status_declined, R.color.status_failed),
        CANCELED(9, R.string.status_canceled, R.color.status_failed),
        DELETED(10, R.string.status_deleted, R.color.status_failed),
        SCHEDULED(21, R.string.status_scheduled, R.color.status_unassigned);

        public final int value;
        /**
         * The string resource that names the status; colorResourceId is the colour it is shown in.
         */
        public final int passiveResourceId;
        public final int colorResourceId;

        TaskStatus(int value, int passiveResourceId, int colorResourceId) {
            this.value = value;
            this.passiveResourceId = passiveResourceId;
            this.colorResourceId = colorResourceId;
        }

        /**
         * Null for a value that is not a known status.
         */
        public static TaskStatus getTaskStatusByValue(int value) {
            for (TaskStatus taskStatus : values()) {
                if (taskStatus.value == value)
                    return taskStatus;
            }
            return null;
        }

        /**
         * Several statuses share a colour; FAILED, DECLINED, CANCELED and DELETED all use the
         * failed colour.
         */
        public static int getColorRes(int value) {
            return getTaskStatusByValue(value).colorResourceId;
        }
    }

    enum TaskType {
        PICK_UP(0),
        DELIVERY(1),
        APPOINTMENT(2),
        MOBILE_WORKFORCE(3);

        public final int value;

        TaskType(int value) {
            this.value = value;
        }

        /**
         * Null for any value other than 0 to 3.
         */
        public static TaskType getTaskByValue(int value) {
            for (TaskType taskType : values()) {
                if (taskType.value == value)
                    return taskType;
            }
            return null;
        }
    }
}
