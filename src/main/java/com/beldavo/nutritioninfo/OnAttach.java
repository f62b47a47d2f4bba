package com.beldavo.nutritioninfo;

import android.os.Bundle;

/**
 * Interface to interact between fragment and activity
 */
public interface OnAttach {
    Bundle getData();
}
