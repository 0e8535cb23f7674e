/*
 * Runnable that starts an add animation for one item, handing it an add listener bound to the
 * owning animator.
 */
package app.recycler;

final class AddStarter implements Runnable {
    
    private ItemAnimatorBase owner;
    private AnimationItemInfo info;
    
    AddStarter(ItemAnimatorBase base, AnimationItemInfo info) {
        owner = base;
        this.info = info;
    }
    
    @Override
    public final void run() {
        info.start(owner.new AddListener(info));
    }
}
