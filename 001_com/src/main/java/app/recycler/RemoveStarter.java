/*
 * Runnable that starts a remove animation for one item, handing it a remove listener bound to the
 * owning animator.
 */
package app.recycler;

final class RemoveStarter implements Runnable {
    
    private ItemAnimatorBase owner;
    private AnimationItemInfo info;
    
    RemoveStarter(ItemAnimatorBase base, AnimationItemInfo info) {
        owner = base;
        this.info = info;
    }
    
    @Override
    public final void run() {
        info.start(owner.new RemoveListener(info));
    }
}
