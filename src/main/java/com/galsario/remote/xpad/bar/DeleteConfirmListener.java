/*
 * Carries out a confirmed profile deletion through the adapter and, when the deleted profile was
 * the selected one, moves the selection to the first remaining item before telling the selection
 * listener.
 */
package com.galsario.remote.xpad.bar;

class DeleteConfirmListener
    implements DeleteProfileDialog.OnDeleteConfirmedListener
{
    final ProfileManagerAdapter.DeleteClickListener owner;

    DeleteConfirmListener(ProfileManagerAdapter.DeleteClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onDeleteConfirmed()
    {
        this.owner.adapter.removeItem(this.owner.item);
        if (this.owner.item.sameAs(this.owner.adapter.selectedItem))
        	this.owner.adapter.selectedItem = (ProfileManager.ProfileItem)this.owner.adapter.items.get(0);
        this.owner.adapter.notifySelectionChanged();
    }
}
