/*
 * Defines the egg block, which holds a NamekianEggBlockEntity and gives it a ticker only on the
 * server, so hatching runs there alone.
 */
package com.example.villagerreplacer.block;

import com.example.villagerreplacer.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class NamekianEggBlock extends BaseEntityBlock {
    /**
     * Slightly narrower than a full block, inset one sixteenth on each horizontal side, but full
     * height.
     */
    private static final VoxelShape SHAPE = m_49796_(1, 0, 1, 15, 16, 15);

    public NamekianEggBlock() {
        // The light lambda gives every state the same value, 4, and the block does not occlude its
        // neighbours.
        super(BlockBehaviour.Properties.m_284310_().m_60913_(3, 9).m_60918_(SoundType.f_56742_).m_60953_(state -> 4).m_60955_());
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new NamekianEggBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker. The server ticker is returned only when the requested type
        // matches the registered egg type, and it casts the entity before delegating to
        // serverTick.
        return level.f_46443_
                ? null
                : m_152132_(type, ModBlockEntities.NAMEKIAN_EGG.get(), (tickLevel, pos, tickState, egg) -> NamekianEggBlockEntity.serverTick(tickLevel, pos, tickState, (NamekianEggBlockEntity) egg));
    }
}
