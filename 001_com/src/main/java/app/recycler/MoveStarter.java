/*
 * Runnable that starts a move animation for one item, handing it a move listener bound to the
 * owning animator.
 */
package app.recycler;

final class MoveStarter implements Runnable {
    
    private ItemAnimatorBase owner;
    private AnimationItemInfo info;
    
    MoveStarter(ItemAnimatorBase base, AnimationItemInfo info) {
        owner = base;
        this.info = info;
    }
    
    @Override
    public final void run() {
        info.start(owner.new MoveListener(info));
    }
}
