/*
 * Reuses the list-screen logic for the archive. A category's live streams are fetched and filtered
 * to those with an archive. archiveUrl then builds the catch-up address from the channel id and a
 * start time one hour back.
 */
package player;

import android.app.Application;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import model.Channel;
import viewmodel.MoviesViewModel;
import w7.ApiResult;

/** The TV archive screen: the live channels that keep an archive, and the URL of their last hour. */
public class PlayerModel extends MoviesViewModel<Channel> {

    public PlayerModel(Application application) {
        super(application);
    }

    @Override
    protected ApiResult<List<Channel>> fetchItems(String categoryId) {
        ApiResult<List<Channel>> result = getDataManager().fetchChannels(
                getDataManager().buildCategoryRequest("live_streams", categoryId));
        // A failed or empty answer is passed on unfiltered; the base class treats both as no
        // items.
        if (!result.isSuccess() || result.getData() == null) return result;
        List<Channel> archived = new ArrayList<>();
        for (Channel channel : result.getData()) {
            if (channel.getTvArchive() == 1) archived.add(channel);
        }
        return ApiResult.success(archived);
    }

    @Override
    public String name(Channel channel) {
        return channel.getName();
    }

    @Override
    public String image(Channel channel) {
        return channel.getIcon();
    }

    /**
     * The timeshift URL of the channel's last hour: 60 minutes from one hour ago, in the account's
     * time zone (the panel's reading) when one is stored.
     */
    public String archiveUrl(Channel channel) {
        // For example, at 14:30 in the zone used, the time part of start reads 13-30, so the 60
        // minutes cover 13:30 to 14:30.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
        String zone = getDataManager().getTimeZone();
        // Without a stored zone the formatter keeps the device's default zone;
        // TimeZone.getTimeZone turns an unknown id into GMT.
        if (zone != null && !zone.isEmpty()) format.setTimeZone(TimeZone.getTimeZone(zone));
        String start = format.format(new Date(System.currentTimeMillis() - 60 * 60 * 1000L));
        return getDataManager().buildTimeshiftUrl(
                String.valueOf(channel.getStreamId()), "60", start, "ts");
    }
}
