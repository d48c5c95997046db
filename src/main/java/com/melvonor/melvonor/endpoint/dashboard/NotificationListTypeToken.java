/*
 * Gives Gson the generic type List<NotificationCenterModel> for reading the cached notification
 * list.
 */
package com.melvonor.melvonor.endpoint.dashboard;

import com.melvonor.melvonor.notificationcenter.adapter.NotificationCenterModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class NotificationListTypeToken extends TypeToken<List<NotificationCenterModel>> {
}
