/*
 * Represents an app user both as data (id, username, password, and seller, coin-payment and
 * collection rights) and as a FastAdapter list row showing the username. The admin is a special
 * user built with id 0, the name Admin and the password Hoard stores. FastAdapter calls the
 * untyped bindView and unbindView, which cast to ViewHolder and pass to the typed versions that
 * set or clear the text.
 */
package tm.alashow.ctkm.model;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.saztoleg.R;

import app.util.AppUtils;

public class User extends AbstractItem {
  /**
   * The admin name doubles as its marker: isAdmin needs both this name and id 0, so a user called
   * Admin with another id is not admin.
   */
  private static String ADMIN_USERNAME = "Admin";
  private long id;
  private String username;
  private String password;
  private boolean isSeller;
  private boolean canPayWithCoins;
  private boolean canCollect;

  public User(long id, String username, String password, boolean isSeller, boolean canPayWithCoins, boolean canCollect) {
    this.id = id;
    this.username = username;
    this.password = password;
    this.isSeller = isSeller;
    this.canPayWithCoins = canPayWithCoins;
    this.canCollect = canCollect;
  }

  public static User createAdmin() {
    // The admin gets seller and coin-payment rights but not collection rights.
    return new User(0, ADMIN_USERNAME, Hoard.getAdminPassword(), true, true, false);
  }

  public long getId() {
    return id;
  }

  public String getPassword() {
    return password;
  }

  public String getUsername() {
    return username;
  }

  public boolean isAdmin() {
    return getId() == 0 && ADMIN_USERNAME.equals(getUsername());
  }

  public boolean isSeller() {
    return isSeller;
  }

  /**
   * Setters return this so calls chain, as in user.setSeller(true).setCanCollect(false).
   */
  public User setCanCollect(boolean canCollect) {
    this.canCollect = canCollect;
    return this;
  }

  public User setCanPayWithCoins(boolean canPayWithCoins) {
    this.canPayWithCoins = canPayWithCoins;
    return this;
  }

  public User setPassword(String password) {
    this.password = password;
    return this;
  }

  public User setSeller(boolean seller) {
    isSeller = seller;
    return this;
  }

  public User setUsername(String username) {
    this.username = username;
    return this;
  }

  @Override
  public ViewHolder getViewHolder(View v) {
    return new ViewHolder(v);
  }

  public void unbindViewHolder(ViewHolder holder) {
    super.unbindView(holder);

    // Clearing the text stops a recycled row from showing the previous user's name.
    holder.username.setText(null);
  }

  @Override
  public int getLayoutRes() {
    return R.layout.row_user;
  }

  // Casts the generic holder and delegates to the typed binder
  @Override
  public void bindView(RecyclerView.ViewHolder holder, List payloads) {
    bindViewHolder((ViewHolder) holder, payloads);
  }

  @Override
  public void unbindView(RecyclerView.ViewHolder holder) {
    unbindViewHolder((ViewHolder) holder);
  }

  @Override
  public int getType() {
    // R.id.user serves as the adapter's type id for this kind of row.
    return R.id.user;
  }

  @Override
  public String toString() {
    return username;
  }

  public void bindViewHolder(ViewHolder holder, List payloads) {
    super.bindView(holder, payloads);
    holder.username.setText(getUsername());
  }

  public boolean isCanCollect() {
    return canCollect;
  }

  public boolean isCanPayWithCoins() {
    return canPayWithCoins;
  }

  public boolean checkPassword(String password) {
    // The stored password is compared with the md5 of the input, so for a match it must hold that
    // hash, not the plain text.
    return AppUtils.equalsOrBothEmpty(getPassword(), AppUtils.md5(password));
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.username)
    TextView username;

    ViewHolder(View view) {
      super(view);
      // ButterKnife.bind fills username from the row view through User$ViewHolder_ViewBinding.
      ButterKnife.bind(this, view);
    }
  }
}
