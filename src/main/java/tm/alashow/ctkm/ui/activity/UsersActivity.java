/*
 * Lists the stored users in a RecyclerView and opens the edit screen for a tapped user, or the
 * new-user screen from the menu. The list is read again from UserRepository on every onResume, so
 * changes made on those screens show when the user returns. The empty view and the list are
 * toggled so that only one of them is visible at a time. Only admins may open this screen, as
 * requiresAdmin returns true.
 */
package tm.alashow.ctkm.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import java.util.ArrayList;

import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import app.db.UserRepository;

import app.util.AppUtils;
import tm.alashow.ctkm.util.IntentManager;

import tm.alashow.ctkm.Config;

import tm.alashow.ctkm.model.User;
import tm.alashow.ctkm.saztoleg.R;

import tm.alashow.ctkm.ui.view.decor.SpacesItemDecoration;

public class UsersActivity extends BaseActivity {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(android.R.id.empty)
    View emptyView;

    /**
     * FastItemAdapter is the adapter used for the user list here, fed through set.
     */
    private FastItemAdapter userAdapter;
    private UserRepository userRepository;
    /**
     * Replaced on each reload; it starts empty so it is never null before the first onResume.
     */
    private ArrayList users = new ArrayList();

    /**
     * Opens the repository only for the query, then hands the new list to the adapter with set,
     * which replaces its items.
     */
    private void reloadUsers() {
        userRepository.open();
        users = userRepository.getUsers(false);
        userRepository.close();

        userAdapter.set(users);
        // An empty result shows the empty view in place of the list.
        updateEmptyState(AppUtils.isCollectionEmpty(users));
    }

    private void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            AppUtils.showView(emptyView);
            AppUtils.hideViewGone(mRecyclerView);
        } else {
            AppUtils.showView(mRecyclerView);
            AppUtils.hideViewGone(emptyView);
        }
    }

    @Override
    protected boolean requiresAdmin() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialize();
    }

    private void initialize() {
        userAdapter = new FastItemAdapter();
        userRepository = new UserRepository(this, true);

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        userAdapter.withOnClickListener((view, adapter, item, position) -> handleUserItemClick(view, adapter, (User) item, position));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(5, 5));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(userAdapter);
    }

    /**
     * Opens the edit screen by the user's id and returns true so the adapter treats the click as
     * handled.
     */
    private boolean handleUserItemClick(View view, IAdapter adapter, User item, int position) {
        IntentManager.from(getBaseActivity()).openUserEdit(item.getId());
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.users, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int clickedItemId = item.getItemId();

        if (clickedItemId == R.id.new_user) {
            IntentManager.from(this).openNewUser();
        }

        // The new-user case still falls through to super, so the base class also sees the item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Reloading here, before super.onResume, also refreshes the list after returning from the
        // edit or new-user screens; it needs the adapter and repository that onCreate has already
        // created.
        reloadUsers();

        super.onResume();
    }

    @Override
    public String getMenuTag() {
        return Config.usersKey;
    }

    @Override
    protected int getTitleRes() {
        return R.string.users_title;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_users;
    }

    @Override
    protected Boolean isBackNavigation() {
        return true;
    }
}
