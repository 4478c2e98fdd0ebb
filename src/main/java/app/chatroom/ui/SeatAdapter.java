package app.chatroom.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.RoomController;

import common.customview.CustomSVGAView2;
import common.customview.SpreadView;

import io.agora.chatroom.R;

import java.util.List;

import app.chatroom2.ChatRoomManager;
import app.chatroom2.ChatRoomOption;
import app.room.UserInfoCache;

public final class SeatAdapter extends RecyclerView.Adapter {

    private final Context context; // Context for accessing resources
    private LayoutInflater inflater; // Used for inflating seat layouts
    private ChatRoomManager store; // Chat room data and state
    private SeatHost listener; // Receives seat clicks

    /**
     * Initializes the adapter with the context and the room's data.
     * Sets up the inflater and configures stable IDs for efficient RecyclerView updates.
     */
    public SeatAdapter(Context context) {

        // Store the context
        this.context = context;

        // Initialize layout inflater for creating seat item views
        this.inflater = LayoutInflater.from(context);

        // Get the room's data from the room manager
        this.store = RoomController.getInstance(context, false)
                .getMessages();

        // Inform the RecyclerView framework that adapter items have stable IDs
        setHasStableIds(true);
    }

    /**
     * Seat click handler
     */
    public static void onSeatClick(SeatAdapter adapter, SeatViewHolder holder) {

        int position = holder.getBindingAdapterPosition();

        if (position >= 0 && adapter.listener != null) {

            ChatRoomOption[] slots = adapter.store.getSlots();
            ChatRoomOption option = slots[position];

            if (option != null) {

                boolean isFlag = option.isFlag();
                ChatRoomManager store = adapter.store;
                String stringValue = option.getStringValue();

                if (!isFlag && !store.hasFlag(stringValue)) {

                    option = null;
                }
            }

            ((BaseChatRoomActivity) adapter.listener).onSeatClick(holder.itemView, position, option);

            return;
        } else {

            return;
        }
    }

    // Returns the total number of seats available in the room
    public int getItemCount() {
        return store == null ? 0 : store.getSlots().length;
    }

    /**
     * Returns a stable ID for the item at the specified position.
     */
    public long getItemId(int position) {

        return (long) position;
    }

    /**
     * Refreshes UI for a specific seat when state changes
     * Only updates the seat if it's found in the current UI
     *
     * @param userId  ID of the user whose seat needs refreshing
     * @param payload Whether to pass a payload with the update
     */
    public void refreshSeat(String userId, boolean payload) {

        int position = store.indexOfSlot(userId);

        if (position >= 0) { // Notify using payload when requested

            if (payload) {

                notifyItemChanged(position, true);
                return;
            } else {

                notifyItemChanged(position);
                return;
            }
        } else {

            return;
        }
    }

    // Sets the callback listener for seat interactions
    public void setListener(SeatHost listener) {
        this.listener = listener;
    }

    /**
     * Binds data to the seat ViewHolder at the specified position
     * Handles different seat states: flagged, empty, or occupied
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SeatViewHolder vh = (SeatViewHolder) holder;
        ChatRoomManager data = store;
        int index = position;

        // Retrieve the seat configuration by indexing the slots array
        ChatRoomOption[] slots = data.getSlots();

        // Extract the seat data at the specified position index
        ChatRoomOption option = slots[index];
        String crownUrl = null;

        // Check if there is actual seat data available at this position
        if (option != null) {

            // Check if this seat is flagged
            if (option.isFlag()) {

                // Show the seat placeholder icon instead of any previous avatar
                Glide.with(vh.avatar).clear(vh.avatar);
                vh.avatar.setImageResource(R.drawable.ic_join);

                // Use the neutral border colour for this seat
                vh.spread.setViewColor(ContextCompat.getColor(context, R.color.chatroom_room_other_border));

                // Make the avatar icon semi-transparent (80/255 alpha)
                vh.avatar.setImageAlpha(80);

                // Hide the mute icon
                vh.muteIcon.setVisibility(8);

            } else {

                // Set the avatar to maximum opacity (255 alpha)
                vh.avatar.setImageAlpha(255);

                // Extract the string identifier from the seat option
                String identifier = option.getStringValue();

                try {

                    // Check whether this seat's user owns the room
                    if (data.isCurrent(identifier)) {

                        // Set owner border color for seat highlighting
                        vh.spread.setViewColor(ContextCompat.getColor(context, R.color.chatroom_room_owner_border));

                    } else if (TextUtils.equals(UserInfoCache.currentUserId, identifier)) {

                        // Set self-user border color for seat highlighting
                        vh.spread.setViewColor(ContextCompat.getColor(context, R.color.chatroom_room_self_border));

                    } else {

                        // Set other user border color for seat highlighting
                        vh.spread.setViewColor(ContextCompat.getColor(context, R.color.chatroom_room_other_border));
                    }
                } catch (Resources.NotFoundException e) {

                    // Missing colour resource: the border colour stays unchanged
                }

                // Use Glide image loading library to fetch the user's avatar image
                RequestBuilder<Drawable> glideRequestAvatar = Glide.with(vh.avatar)
                        .load(UserInfoCache.getAvatarUrl(UserInfoCache.getCachedUser(identifier)))
                        .circleCrop();

                // Load the avatar image into the view
                glideRequestAvatar.into(vh.avatar);

                // Check if this seat/user is currently marked as muted
                boolean isMuted = store.getFlag(identifier);

                // Set mute icon visibility: GONE if not muted, VISIBLE if muted
                int visibilityConst = isMuted ? View.VISIBLE : View.GONE;

                // Apply the visibility state to the mute indicator icon
                vh.muteIcon.setVisibility(visibilityConst);

                // Fetch the user's crown decoration URL
                String buildCrownUrl = UserInfoCache.buildCrownUrl(UserInfoCache.getCachedUser(identifier));
                crownUrl = buildCrownUrl;
            }
        } else { // Seat is empty

            // Load the empty seat placeholder icon
            vh.avatar.setImageResource(R.drawable.ic_join);

            // Ensure alpha is set to fully opaque for the join icon
            vh.avatar.setImageAlpha(255);

            // Get the mute icon view object
            ImageView muteIcon = vh.muteIcon;

            // Hide the mute icon since this is an empty seat
            muteIcon.setVisibility(8);
        }

        // Check if crown URL is available
        if (TextUtils.isEmpty(crownUrl)) { // null or empty

            vh.crown.setImageDrawable(null); // Clear crown display

        } else { // If URL is valid

            // Load the crown image into the crown view
            Glide.with(vh.crown).load(crownUrl).into(vh.crown);
        }
    }

    // Creates a new ViewHolder when needed by the RecyclerView
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Create a new layout from the XML definition
        View layout = inflater.inflate(R.layout.layout_item_seat, parent, false);

        // Create a ViewHolder with the new layout
        SeatViewHolder holder = new SeatViewHolder(layout);

        // Set up click listener on the avatar to handle seat selection
        holder.avatar.setOnClickListener(new SeatClickListener(this, holder));

        // Return the fully initialized ViewHolder
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {

        SeatViewHolder vh = (SeatViewHolder) holder;

        // Standard Adapter.onBindViewHolder with payload
        super.onBindViewHolder(vh, position, payloads);

        if (payloads.size() > 0) { // A payload starts the border animation

            vh.spread.startAnimation();
        }
    }

    // ViewHolder class that caches references to seat item views
    public static final class SeatViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public SpreadView spread; // Animated border effect
        public ImageView avatar; // User's avatar or empty seat icon
        public ImageView muteIcon; // Icon showing mute status
        public CustomSVGAView2 crown; // Crown decoration

        // Initializes all views by finding them in the view hierarchy
        public SeatViewHolder(View view) {

            super(view);

            // Store reference to complete seat view
            this.itemView = view;

            // Find and store reference to border animation view
            this.spread = view.findViewById(R.id.view_anim);

            // Find and store reference to seat/avatar image view
            this.avatar = view.findViewById(R.id.iv_seat);

            // Find and store reference to mute status icon view
            this.muteIcon = view.findViewById(R.id.iv_mute);

            // Find and store reference to crown decoration view
            this.crown = view.findViewById(R.id.iv_crown);
        }
    }

    // Callback interface for handling seat interactions
    public interface SeatHost {
    }
}
